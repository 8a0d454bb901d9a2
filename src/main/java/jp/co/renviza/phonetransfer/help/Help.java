/*
 * Shows a help screen: the window opens without a title bar and is stretched to full width, a
 * custom header gets the app name and help icon, and bindView fills in the version line. Nothing
 * is saved or changed, and every step runs once in onCreate after setContentView, so the views
 * already exist when they are looked up.
 */
package jp.co.renviza.phonetransfer.help;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.renviza.phonetransfer.R;

public class Help extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		
		// Only the width of the window is widened to the parent.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;	
		getWindow().setAttributes(params);
		
		TextView myTitle = (TextView) findViewById(R.id.my_title);
		myTitle.setText(R.string.app_name);
		
	    ImageView myIcon = (ImageView) findViewById(R.id.my_icon);
	    myIcon.setImageResource(R.drawable.ic_help);
	    
	    bindView();
	}
    
/**
	 * ビューのバインド
	 * 
	 * バージョン名をパッケージ情報から取得して表示する
	 */
	private void bindView() {
		// Starts empty so that, when the package lookup fails, the view still shows the label with
		// no number after it.
		String VersionName="";
		PackageManager pm = this.getPackageManager();
		try {
			// The package is looked up by its literal name with no flags, which is enough to read
			// basic fields such as versionName.
			PackageInfo packageInfo = pm.getPackageInfo("jp.co.renviza.phonetransfer", 0);
			 VersionName=packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView VerView = (TextView) findViewById(R.id.help_version);
		String VersionText="バージョン : "+VersionName;
		VerView.setText(VersionText);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        
    }

	@Override
	public void onClick(View v) {
		
	}
	
}

/*
 * Watchdog task that ReceiveThread schedules before each blocking read. If it runs, it broadcasts
 * TIMEOUT_ERR with the status captured when it was built, then calls the thread's disconnect,
 * which ends the blocked read.
 */
package jp.co.renviza.phonetransfer;

import android.content.Intent;

import java.util.TimerTask;

public class TimerCount extends TimerTask {
    Intent intentActionERROR = new Intent(Contact.INTENT_ACTION_ERROR);
    
    private ContactService mService = null;
    private ReceiveThread mReceiveThread = null;
    /**
     * Status at the time the task was scheduled, not at the time it fires.
     */
    private byte mStatus = Contact.NO_STATUS;
    
    public TimerCount(ContactService service, ReceiveThread receiveThread, byte status) {
        mService = service;
        mReceiveThread = receiveThread;
        mStatus = status;
    }
    
    public void run() {
        mService.printLog("TimerCount : Time Out !");
        
        // Sent before closing, so it reaches ContactReciver ahead of the thread's network error.
        intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.TIMEOUT_ERR);
        intentActionERROR.putExtra(Contact.INTENT_STATUS_VALUE, mStatus);
        mService.sendBroadcast(intentActionERROR);
        
        mReceiveThread.disconnect();
    }
}

/*
 * Runs one transfer session on its own thread. It reads the server address and port from the
 * default shared preferences, opens a socket, empties the Telephone_Data table, sends
 * SERVICE_START, and then loops reading messages. A TimerCount guards each read and calls
 * disconnect if no data arrives within ten seconds. MessageAnalyis turns each message into the
 * next status, which ContactService keeps. The switch on that status decides whether to reply,
 * keep reading, or, at SERVICE_END, check the received phone book and register it through
 * ContactRegist. Results reach listeners as broadcasts of intentActionOK or intentActionERROR.
 */
package jp.co.renviza.phonetransfer;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;

import jp.co.renviza.phonetransfer.db.TelephoneDataDao;

public class ReceiveThread extends Thread {
	public static final String THIS_REVISION = "$Rev: 584 $";
	/**
	 * Both intents are reused for every broadcast from this object. Each putExtra replaces the
	 * value already stored under the same key, so a later error overwrites the extras of an
	 * earlier one.
	 */
	Intent intentActionOK = new Intent(Contact.INTENT_ACTION_OK);
	Intent intentActionERROR = new Intent(Contact.INTENT_ACTION_ERROR);
	
	/**
	 * Holds the same object as mContactService, typed as Service for the preference lookup and for
	 * sendBroadcast.
	 */
	private Service mService = null;
	private ContactService mContactService = null;
	private MessageAnalyis mMessageAnalyis = null;
	private MessageSend mMessageSend = null;
	private SharedPreferences mSharedPreferences = null;
	
	/**
	 * Set by connect and cleared by disconnect, which may run on the TimerCount thread. The read
	 * loop stops once mSocket is null.
	 */
	private Socket mSocket = null;
	private InputStream mInputStream = null;
	private OutputStream mOutputStream = null;
	
	/**
	 * Only stores the service. The session itself begins when start() runs run() on the new
	 * thread.
	 */
	public ReceiveThread(ContactService contactService) {
		super();
		
		mService = contactService;
		mContactService = contactService;
	}
	
	public void run() {
		byte[] receiveMessage = null;
		// Stays 0 when the port preference cannot be parsed, so the check after the try treats
		// that the same as a failed connect.
		int resultConnect = 0;
		int resultSendMsg = 1;
		int readSize = 0;
		Timer timer = null;
		byte statusTemp = 0;
		// Starts as KYOUTSU. It changes to KOBETSU only in the TELEPHONE_DATA_REQUEST_KOBETSU case
		// and then holds for every later message of the session.
		byte tellKind = Contact.KYOUTSU;
		String ipaddr = "10.0.0.254";
		int port = 51007;
		
		mMessageAnalyis = new MessageAnalyis(mContactService);
		// One read fills at most Contact.BUFFER_SIZE bytes. readSize tells the analyzer how many
		// of them are valid.
		receiveMessage= new byte[Contact.BUFFER_SIZE];
		
		byte status = mContactService.getStatus();

		String model = Build.MODEL;
		mContactService.printLog("ReceiveThread : " + model);
		
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mService);
		
		// Falls back to the same defaults as the locals above when no preference is stored. A
		// port string that is not a number fails like a connection that cannot be made.
		ipaddr = mSharedPreferences.getString("server", "10.0.0.254");
		try {
			port = Integer.parseInt(mSharedPreferences.getString(
							        "telephone_sendport",
							        "51007"));

			//接続要求トリガ通知
			resultConnect = connect(ipaddr, port);
		} catch (NumberFormatException e) {
			intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.NETWORK_ERR);
			intentActionERROR.putExtra(Contact.INTENT_STATUS_VALUE, mContactService.getStatus());
			mService.sendBroadcast(intentActionERROR);
		}
		
		// connect returns 1 only after both streams are open. Any other value ends the thread
		// here. The error broadcast was already sent, either by connect or by the parse-failure
		// handler above.
		if (1 != resultConnect) {
			//TODO:接続失敗
			mContactService.setStatus(Contact.NO_STATUS);
		} else {
		    TelephoneDataDao telephoneDataDao = new TelephoneDataDao(mService, mContactService);
		    
    		//DB初期化
    		resultSendMsg = telephoneDataDao.deleteTelephoneData();
    		
    		// The table is emptied before any request is sent, so rows from an earlier session
    		// never mix with the new data. A result other than 1 ends the thread without
    		// contacting the server.
    		if (1 != resultSendMsg) {
    			//TODO:DB初期化失敗
    			mContactService.setStatus(Contact.NO_STATUS);			
    		} else {
    			
    			// MessageSend writes through the output stream obtained in connect.
    			mMessageSend = new MessageSend(mContactService, mOutputStream);
    			
    			//接続要求
        		status = Contact.SERVICE_START;
        		mContactService.setStatus(status);
        		resultSendMsg = mMessageSend.sendMessage(Contact.SERVICE_START, tellKind, mContactService.getStatus());
        		// Here only a result of 0 counts as a send failure. The later sends treat any
        		// value other than 1 as a failure.
        		if (0 == resultSendMsg) {
        			//TODO:接続要求送信失敗
                	disconnect();
        			mContactService.setStatus(Contact.NO_STATUS);
        		} else {
        			//接続応答 待受中
        			status = Contact.AUTHENTICATION_RESULT;
        			// The next message expected is the authentication result.
        			mContactService.setStatus(status);
        			
        	        try {
        	    		//接続応答 受信
        				while ((mSocket != null) && (mSocket.isConnected())) {
        					// Read by receiveMessageBuffer
        					Arrays.fill(receiveMessage, (byte)0);
        					// A new daemon Timer is made for every read, because a cancelled Timer
        					// cannot schedule tasks again. As a daemon thread it does not keep the
        					// process alive.
        					timer = new Timer(true);
        					// The task captures the status at this moment, so a timeout reports
        					// which step was waiting.
        					TimerCount countTimer = new TimerCount(mContactService, this, mContactService.getStatus());
        					// Fires after 10000 ms. If read is still blocked then, TimerCount
        					// closes the socket, the blocked read throws an IOException, and
        					// control continues after the catch below.
        					timer.schedule(countTimer, 10000L);
        					
        					if (null == mInputStream) {
        			        	break;
        					}
        					/* receiving */
        					readSize = mInputStream.read(receiveMessage);
        					// read() returns -1 at end of stream, once the server has closed its
        					// side. The loop then ends as after an IOException.
        					if (0 >= readSize) {
        						break;
        					}
        					
        					// Cancelled only after a successful read. On the break paths the timer
        					// is left running and is cancelled after the loop.
        					timer.cancel();
		                    timer = null;
		                    
        					
        					// Short pause on SC-02B devices
        					if ("SC-02B".equals(model)) {
							    try {
								    Thread.sleep(5);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
        					
        					//TODO:受信メッセージ解析
        					statusTemp = mMessageAnalyis.analyzeMessage(receiveMessage, readSize, tellKind, mContactService.getStatus());
        					// The analyzer receives the current status and returns the next one.
        					// The switch below reads the status back from the service rather than
        					// using statusTemp.
        					mContactService.setStatus(statusTemp);
        					
        					// Cases that only break go round the loop for the next message. Every
        					// other case returns, which skips the error broadcast after the loop.
        					switch(mContactService.getStatus()) {
        					// TELEPHONE_DATA_REQUEST_KOBETSU falls through into TELEPHONE_DATA_REQUEST, so
        					// the request is sent with tellKind already set to KOBETSU.
        					case Contact.TELEPHONE_DATA_REQUEST_KOBETSU:
        	                    tellKind = Contact.KOBETSU;
        					case Contact.TELEPHONE_DATA_REQUEST:
        						/* analysis and sending */
        						resultSendMsg = mMessageSend.sendMessage(Contact.TELEPHONE_DATA_REQUEST, tellKind, mContactService.getStatus());
        						// On success the status moves to GROUPNAME_DATA, so the following
        						// messages are taken as group and phone book data.
        						if (1 != resultSendMsg) {
        						    //TODO:接続応答ACK送信失敗
        	                    	disconnect();
        						    mContactService.setStatus(Contact.NO_STATUS);
        						    return;
        						} else {
                					//電話帳取込み中
        						    status = Contact.GROUPNAME_DATA;
        						    mContactService.setStatus(status);
        						}
        						break;
        					
        					// These statuses need no reply; the loop simply reads again.
        					case Contact.AUTHENTICATION_RESULT:
        					case Contact.GROUPNAME_DATA:
        					case Contact.TELEPHONE_DATA:
        						/* analysis */
        						//TODO:電話帳データ解析
        						break;
        					
        					case Contact.SERVICE_END:
        					    //解析求応答送信
        					    resultSendMsg = mMessageSend.sendMessage(Contact.SERVICE_END, tellKind, mContactService.getStatus());
        					    
        	                    // The socket is closed right after the final reply, so none of the
        	                    // checking and registration steps below use the network.
        	                    disconnect();
        					
        					    if (0 == resultSendMsg) {
	                    			//TODO:切断
	                    			mContactService.setStatus(Contact.NO_STATUS);
	                    			return;
        					    } else if (Contact.NO_STATUS != mContactService.getStatus()) {
        					        //電話帳登録中
		                			status = Contact.CONTACT_REGISTERRING;
		                			mContactService.setStatus(status);
		                			//電話帳データのチェック
		                			resultSendMsg = mMessageAnalyis.analyzeMsgTelephoneData(mContactService.getStatus());
		                			
		                			// Registration proceeds only if the check returns 1 and the
		                			// status is still not NO_STATUS afterwards.
		                			if (1 != resultSendMsg) {
		                				//TODO:データチェックエラー
		                                mContactService.setStatus(Contact.NO_STATUS);
		                                return;
		                			} else if (Contact.NO_STATUS != mContactService.getStatus()) {
        	                            //電話帳登録中
        	                            status = Contact.CONTACT_REGISTERRING;
        	                            mContactService.setStatus(status);
        	                            //電話帳登録
        	                            ContactRegist contactRegist = new ContactRegist(mContactService);
        	                            // CONTACT_REGIST_OK is broadcast only when this returns 1.
        	                            // Any other value resets the status without a broadcast
        	                            // from this thread.
        	                            resultSendMsg = contactRegist.registContacts();
        	                            if (1 != resultSendMsg) {
        	                                //電話帳登録エラー
        	                                mContactService.setStatus(Contact.NO_STATUS);
        	                                return;
        	                            } else {
        	                                //電話帳登録
        	                                intentActionOK.putExtra(Contact.INTENT_RESULT_VALUE, Contact.CONTACT_REGIST_OK);
        	                                mService.sendBroadcast(intentActionOK);
        	                                
                                            //切断
                                            mContactService.setStatus(Contact.NO_STATUS);
                                            return;
        	                            }
        	                        }
        					    }
        					    // Every path through SERVICE_END ends the thread.
        					    return;
        					// Any status not listed, including NO_STATUS, ends the session without
        					// the network error broadcast.
        					default :
        						//TODO:異常ステータス
        						mContactService.setStatus(Contact.NO_STATUS);
        						disconnect();
        					return;
        					}
        				}
        			} catch (IOException e) {
        			    // Also reached when TimerCount, or another disconnect call, closes the
        			    // socket during a blocking read.
        			    e.printStackTrace();
        			    mContactService.printLog("ReceiveThread : " + e.getMessage());
        			}
        			
        		    // Covers the break paths, where the timer from the last iteration was never
        		    // cancelled.
        		    if (null != timer) {
                        timer.cancel();
                    }
        			
        			//TODO：正常終了か判断
                    intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.NETWORK_ERR);
                    intentActionERROR.putExtra(Contact.INTENT_STATUS_VALUE, mContactService.getStatus());
                    mService.sendBroadcast(intentActionERROR);
        			
                    mContactService.setStatus(Contact.NO_STATUS);
        			disconnect();
        		}
    		}
		}

	}
	
	/**
	 * Opens the socket and both streams and logs each step. Returns 1 on success. On failure it
	 * broadcasts NETWORK_ERR with the current status and returns 0, so callers need not broadcast
	 * again.
	 */
	public int connect(String ip, int port) {
	    mContactService.printLog("ReceiveThread : connect() : Start, ip = " + ip + ", port = " +Integer.toString(port));
		try {
			int buffSize;
			
			mSocket = new Socket(ip, port);
			// Connection time, latency, and bandwidth
			mSocket.setPerformancePreferences(0, 0, 1);
			// ReceiveBufferSize set
			buffSize = mSocket.getReceiveBufferSize();
			// Requests a hundred times the platform's default receive buffer. The size actually
			// granted may differ and is logged on the next line.
			mSocket.setReceiveBufferSize(buffSize*100);
			mContactService.printLog("ReceiveThread : connect() : getReceiveBufferSize = " +Integer.toString(mSocket.getReceiveBufferSize()));
			mInputStream = mSocket.getInputStream();
			mOutputStream = mSocket.getOutputStream();
			
			mContactService.printLog("ReceiveThread : connect() : OK, End");
			return 1;
		} catch (UnknownHostException e) {
		    // UnknownHostException is a subclass of IOException, so this clause must come before
		    // the IOException clause to be reached.
		    e.printStackTrace();
            mContactService.printLog("ReceiveThread : connect() : " + e.getMessage());
		} catch (IOException e) {
		    e.printStackTrace();
            mContactService.printLog("ReceiveThread : connect() : " + e.getMessage());
		}
		
		intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.NETWORK_ERR);
        intentActionERROR.putExtra(Contact.INTENT_STATUS_VALUE, mContactService.getStatus());
        mService.sendBroadcast(intentActionERROR);
		mContactService.printLog("ReceiveThread : connect() : NG, End");
		return 0;
	}
	
	/**
	 * Called from this thread and from the TimerCount thread, one at a time. Once mSocket is null,
	 * a later call does nothing.
	 */
	public synchronized void disconnect() {
		// shutdownOutput half-closes the connection first, so the server sees the end of the
		// stream before the socket is fully closed.
		if (mSocket != null) {
			try {
			    try {
			        mSocket.shutdownOutput();
			    } finally {
			        // Closed and released even when shutdownOutput fails.
			        mSocket.close();
			        mSocket = null;
			        mOutputStream = null;
			    }

				mContactService.printLog("ReceiveThread : disconnect() : End, OK");
			} catch (IOException e) {
			    // Reached when shutdownOutput or close throws. The finally block has already set
			    // the socket to null, so a later call will not try the close again.
			    e.printStackTrace();
                mContactService.printLog("ReceiveThread : disconnect() : " + e.getMessage());
                
                //TODO:切断失敗
                intentActionERROR.putExtra(Contact.INTENT_RESULT_VALUE, Contact.NETWORK_ERR);
                intentActionERROR.putExtra(Contact.INTENT_STATUS_VALUE, mContactService.getStatus());
                mService.sendBroadcast(intentActionERROR);
			}
		}
	}


}

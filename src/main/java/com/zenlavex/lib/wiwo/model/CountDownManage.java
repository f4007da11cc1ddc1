/*
 * Sets, reads and cancels a socket's countdown by combining a write to the socket's gateway table
 * with a direct countdown command. config and cancel send the table-modify command first. From the
 * same BaseControl's success callback they may send the countdown command, and the isConfigTm or
 * isCancelTm flag tells the first reply from the second. query refreshes the gateway table through
 * RtControl, then answers either from the local row or by asking the socket. Results reach only
 * the listener passed to setOnCountDownResult. The flags and mGateway live on the instance, so
 * overlapping calls on one instance share them.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.constant.CountdownType;
import com.zenlavex.lib.wiwo.constant.Table;
import com.zenlavex.lib.wiwo.constant.TableAction;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.core.TableManager;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.TableUtil;

import java.io.UnsupportedEncodingException;

/**
 * 倒计时管理类
 * 
 * 1）先发修改插座系统表指令，在插座系统表记录倒计时相关信息
 * 2）如果第1）步修改成功，循环倒计时再往插座发送设置倒计时指令，然后告知调用者结果。
 * 3）如果第1）步修改失败，则直接告知调用者并且指令终止。
 * 
 */
public class CountDownManage {
    private static final String TAG = CountDownManage.class.getSimpleName();
    private Context mContext;
    private CountDownResult mCountDownResult;
    /**
     * Row loaded and edited by getConfigCmd; it is written back to the local database only once
     * the socket has accepted the table change.
     */
    private Gateway mGateway;
    /**
     * True from config until the first success reply, so onSuccess can tell the table-modify reply
     * from the later countdown-command reply.
     */
    private boolean isConfigTm = false;
	/**
	 * Same role as isConfigTm for cancel: true until the reply to the table write arrives, then
	 * cleared before the countdown command goes out.
	 */
	private boolean isCancelTm = false;
	/**
	 * Each query replaces this; it holds the table-read control while query waits for onRtResult.
	 */
	private RtControl rtControl;

    public CountDownManage(Context context) {
        mContext = context;
    }

    /**
     * Builds the table command on the calling thread, since getConfigCmd reads the database; a
     * null command is reported to the listener as SYSTEM_ERROR.
     */
    public void config(final String uid, final int onOff, final int second, final int countDownType) {
        byte[] cmd = getConfigCmd(uid, onOff, second, countDownType);
        if (cmd == null && mCountDownResult != null) {
            mCountDownResult.onConfigResult(uid, WiwoError.SYSTEM_ERROR);
            return;
        }
        isConfigTm = true;
        new BaseControl() {

            @Override
            public void onSuccess(String uid, byte[] out) {
            	
            	if (isConfigTm) {
            		if (mGateway != null) {
                       // The edited row reaches the local database only after the socket accepts
                       // the table change, so a failed send leaves the stored row as it was.
                       new GatewayDao(mContext).updGateway(mGateway);
                    }
					// Type 3 clears the flag before sending the countdown command on the same
					// control, so its reply reaches the else branch and reports 0.
					if (countDownType == CountdownType.AFTER_CREATE) {
						isConfigTm = false;
						byte[] cdCmd = CmdManage.getCoutdownCmd(uid, 0, onOff, second, WiwoGlobal.getSessionId(mContext));
                        control(mContext, uid, cdCmd);
                        
					} else {
						if (mCountDownResult != null) {
	                        mCountDownResult.onConfigResult(uid, 0);
	                    }
					}
            	} else {
            		if (mCountDownResult != null) {
                        mCountDownResult.onConfigResult(uid, 0);
                    }
            	}
                
            }

            @Override
            public void onFailure(String uid, int errorCode) {
                // Reports a failure of the table command and, for AFTER_CREATE, of the follow-up
                // countdown command, with its code.
                if (mCountDownResult != null) {
                    mCountDownResult.onConfigResult(uid, errorCode);
                }
            }
        }.control(mContext, uid, cmd);
    }

    public void query(final String uid) {
		// Reads table 4 first; a result of 0 means the local row was refreshed, and any type
		// other than 3 is answered from that row without asking the socket.
		rtControl = new RtControl() {
			
			@Override
			public void onRtResult(String rtUid, int result) {
				LibLog.d(TAG, "onRtResult()-rtUid[" + rtUid + "],result[" + result + "]");
				
				if (result == 0) {
					Gateway g = new GatewayDao(mContext).queryGatewayByUid(rtUid);
					LibLog.d(TAG, "onRtResult()-读完插座系统表，判断倒计时类型，如果是开启或关闭后则返回结果gateway["+ g + "]");
					if (g == null) {
						if (mCountDownResult != null) { // 没有获取到数据
	                        mCountDownResult.onQueryResult(rtUid, WiwoError.SYSTEM_ERROR, -1, -1, -1);
	                    }
						return;
					}
					if (g.getCountdownType() != CountdownType.AFTER_CREATE) {
						if (mCountDownResult != null) {
	                        mCountDownResult.onQueryResult(rtUid, result, g.getCommand(), g.getSecond(), g.getCountdownType());
	                    }
						
						return;
					}
				}
				// Reached for type 3 or any result other than 0; asks the socket directly for
				// the running countdown.
				byte[] cdCmd = CmdManage.getCoutdownCmd(uid, 1, -1, -1, WiwoGlobal.getSessionId(mContext));
		        new BaseControl() {

		            @Override
		            public void onSuccess(String uid, byte[] out) {
		                // The length read at offset 2 gates each field: byte 23 is read only when
		                // len > 23 and the two bytes at 24 only when len > 25, so a short reply
		                // reports command 0 and second 0.
		                int len = StringUtil.byte2Int(out,2);
		                int command = 0;
		                int second = 0;
		                if (len > 23) {
		                    command = (out[23] & 0xff);
		                }
		                if (len > 25) {
		                    second = StringUtil.byte2Int2(out,24);
		                }
		                if (mCountDownResult != null) {
		                    // This path always reports AFTER_CREATE as the type, whatever the
		                    // stored row holds.
		                    mCountDownResult.onQueryResult(uid, 0, command, second, CountdownType.AFTER_CREATE);
		                }
		            }

		            @Override
		            public void onFailure(String uid, int errorCode) {
		                if (mCountDownResult != null) {
		                    // Failure reports -1 for command, second and type, the same as the
		                    // missing-row case above.
		                    mCountDownResult.onQueryResult(uid, errorCode, -1, -1, -1);
		                }
		            }
		        }.control(mContext, uid, cdCmd);
			}
		};
		// Starts the flow; the rest of query runs from onRtResult.
		rtControl.rt(mContext,uid, Table.GATEWAY);
    }

    /**
     * Clears the countdown in two steps: a table write with type 0, command -1 and second 0, then
     * a countdown command with second 0, sent from the first reply's callback on the same control.
     */
    public void cancel(final String uid) {
    	// Set before the database read so the first success reply takes the follow-up branch.
    	isCancelTm = true;
    	final BaseControl baseControl = new BaseControl() {

            @Override
            public void onSuccess(String uid, byte[] out) {
            	LibLog.i(TAG, "onSuccess()-uid:" + uid + ",isCancelTm:" + isCancelTm);
                if (isCancelTm) {
                	isCancelTm = false;
                	byte[] cdCmd = CmdManage.getCoutdownCmd(uid, 0, -1, 0, WiwoGlobal.getSessionId(mContext));
	                control(mContext, uid, cdCmd);
	                
    			} else {
    				if (mCountDownResult != null) {
	                    mCountDownResult.onCancelResult(uid, 0);
	                }
    			}
            }

            @Override
            public void onFailure(String uid, int errorCode) {
                if (mCountDownResult != null) {
                    mCountDownResult.onCancelResult(uid, errorCode);
                }
            }
        };
        // The gateway row is read off the main thread; onPostExecute then builds and sends the
        // table command on the main thread.
        new AsyncTask<Void, Void, Gateway>() {

            @Override
            protected Gateway doInBackground(Void... params) {
                return new GatewayDao(mContext).queryGatewayByUid(uid);
            }

            @Override
            protected void onPostExecute(Gateway g) {
                if (g == null) {
                    if (mCountDownResult != null) {
                        mCountDownResult.onCancelResult(uid, WiwoError.SYSTEM_ERROR);
                    }
                    return;
                }
                // Unlike config, cancel never writes this edited row back through GatewayDao.
                g.setCountdownType(0);
                g.setCommand(-1);
                g.setSecond(0);
                try {
                    byte[] tmCmd = new TableManager().getModifyTableCmd(TableAction.MODIFY, g, 
                            TableUtil.getTableNameByTableNo(Table.GATEWAY));
                    if (tmCmd == null) {
                        LibLog.e(TAG, "cancel()-uid[" + uid + "]获取不到修改插座系统表指令");
                        if (mCountDownResult != null) {
                            mCountDownResult.onCancelResult(uid, WiwoError.SYSTEM_ERROR);
                        }
                    } else {
                        baseControl.control(mContext, uid, tmCmd);
                    }
                    
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    if (mCountDownResult != null) {
                        mCountDownResult.onCancelResult(uid, WiwoError.SYSTEM_ERROR);
                    }
                }
                
            }
        }.execute();
    }
    
    /**
     * Loads the row into mGateway, copies the countdown settings into it and builds a table MODIFY
     * command for the gateway table. Returns null when the row is missing, when the builder
     * returns null, or when encoding fails.
     */
    private byte[] getConfigCmd(String uid, int onOff, int second, int countDownType) {
        byte[] cmd = null;
        mGateway = new GatewayDao(mContext).queryGatewayByUid(uid);
        if (mGateway == null) {
            return cmd;
        }
        // Unknown types leave the stored countdown fields unchanged before the table command is
        // built.
        if (countDownType == 0) {	// 倒计时关闭
        	mGateway.setCountdownType(countDownType);
            mGateway.setCommand(-1);
            mGateway.setSecond(0);
            
        } else if(countDownType == 1 
        		|| countDownType == 2 || countDownType == 3){
	        mGateway.setCountdownType(countDownType);
	        mGateway.setCommand(onOff);
	        mGateway.setSecond(second);
        }
        try {
            cmd = new TableManager().getModifyTableCmd(TableAction.MODIFY, mGateway, 
                TableUtil.getTableNameByTableNo(Table.GATEWAY));
            if (cmd == null) {
                LibLog.e(TAG, "getConfigCmd()-uid[" + uid + "]获取不到修改插座系统表指令");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return cmd;
    }

    /**
     * A result of 0 means success in every callback; any other value is WiwoError.SYSTEM_ERROR or
     * the code passed to onFailure, and failed queries report -1 for command, second and type.
     */
    public interface CountDownResult {
        /**
         * 配置倒计时结果
         */
        public void onConfigResult(String uid, int result);

        /**
         * 查询倒计时结果
         * 
         * @param result
         *            成功与否
         * @param command
         *            命令
         * @param second
         *            倒计时值
         * @param countDownType
         *            倒计时类型
         */
        public void onQueryResult(String uid, int result, int command, int second, int countDownType);

        /**
         * 取消倒计时结果
         * 
         * @param errorCode
         *            成功与否
         */
        public void onCancelResult(String uid, int errorCode);
    }

    /**
     * Replaces any earlier listener. Set it before calling config, query or cancel, because
     * results are dropped while it is null.
     */
    public void setOnCountDownResult(CountDownResult countDownResult) {
        mCountDownResult = countDownResult;
    }

}

/*
 * Tests a device's infrared codes one command at a time and can save them all to the database. On
 * the first test call it parses the device's code file into a map from command name to IR bytes.
 * That parsing runs in the background, and the command is sent once it finishes; later calls reuse
 * the map. Each send goes through AlloneControl with the uid, the device index, the command and
 * its IR bytes, and the result is turned into onSuccess or onFailure. save parses the file again
 * on its own and inserts every parsed infrared.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Infrared;
import com.zenlavex.lib.wiwo.constant.DeviceType;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.dao.InfraredDao;
import com.zenlavex.lib.wiwo.i.AlloneControlResult;
import com.zenlavex.lib.wiwo.infrared.ParseCommand;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfraredCodeTest {
    private static final String TAG = InfraredCodeTest.class.getSimpleName();
    private static final int TURN_ZERO = 0;
    private Context mContext;
    private String mUid;
    private Device mDevice;
    private int mDeviceIndex;
    /**
     * Maps a command name to its IR bytes. irsTurnMap is a second table that getIr checks first
     * when the double-TV-code branch is active.
     */
    private Map<String, byte[]> irsMap = new HashMap<>();
    private Map<String, byte[]> irsTurnMap = new HashMap<>();
    private boolean isDoubleTvCode = false;
    private int deviceType;
    private int turn;

    public InfraredCodeTest(Context context, String uid, int deviceIndex) {
        mContext = context;
        mUid = uid;
        mDeviceIndex = deviceIndex;
        // The device is looked up once. If it is not found, deviceType stays 0 and mDevice stays
        // null for the later parsing calls.
        mDevice = new DeviceDao(context).queryDevice(uid, deviceIndex);
        if (mDevice != null) {
            deviceType = mDevice.getDeviceType();
            if (deviceType != DeviceType.TV) {
                isDoubleTvCode = false;
            }
        }
    }

    /**
     * The file is parsed only while the map is empty. If parsing finds no codes, the map stays
     * empty, and the next call parses the file again before sending.
     */
    public synchronized void test(final String command, final InfraredTestResult infraredTestResult) {
        if (irsMap.size() == 0) {
            irsMap.clear();
            irsTurnMap.clear();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (isDoubleTvCode) {
                        try {
                            ParseCommand.saveTvinfraredsToMap(mContext, mDevice.getFilename(), irsMap, irsTurnMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        final List<Infrared> infrareds = ParseCommand.parseInfraredsByFile(mContext, mDevice);
                        if (infrareds != null && infrareds.size() > 0) {
                            for (Infrared infrared : infrareds) {
                                // If the file lists a command twice, the later entry overwrites
                                // the earlier one.
                                irsMap.put(infrared.getCommand(), infrared.getIr());
                            }
                        }
                    }
                    
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    control(command, infraredTestResult);
                }
            }.execute();
        } else {
            control(command, infraredTestResult);
        }

    }

    private void control(String command, final InfraredTestResult infraredTestResult) {
        AlloneControl alloneControl = new AlloneControl(mContext);
        alloneControl.setOnAlloneControlResult(new AlloneControlResult() {
            @Override
            public void onFailure(String uid, int errorCode) {
                LibLog.d(TAG, "onFailure()-uid:" + uid + ",errorCode:" + errorCode);
                callBackTest(infraredTestResult, errorCode);
            }

            @Override
            public void onSuccess(String uid) {
                LibLog.d(TAG, "onSuccess()-uid:" + uid);
                callBackTest(infraredTestResult, 0);
            }
        });
        // getIr returns null for a command that is not in the map, and the null is passed on as it
        // is.
        alloneControl.infraredTest(mUid, mDeviceIndex, command, getIr(command));
    }


    /**
     * Checks the turn table first and falls back to the main map. For example, with the turn
     * branch active and "power" only in irsMap, the irsMap bytes are returned.
     */
    private byte[] getIr(String command) {
        byte[] ir = null;
        if (turn == TURN_ZERO && isDoubleTvCode) {

            ir = irsTurnMap.get(command);
            if (ir == null) {
                ir = irsMap.get(command);
            }
        } else {
            ir = irsMap.get(command);
        }
        return ir;
    }

    /**
     * An error code of 0 maps to onSuccess and any other code to onFailure; a null listener gets
     * nothing.
     */
    private void callBackTest(InfraredTestResult infraredTestResult, int errorCode) {
        if (infraredTestResult != null) {
            if (errorCode == 0) {
                infraredTestResult.onSuccess();
            } else {
                infraredTestResult.onFailure(errorCode);
            }
        }
    }

    public void save(final InfraredSaveResult infraredSaveResult) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Parses the file on its own, so save works without an earlier test. An empty or
                // null result writes nothing and reports SYSTEM_ERROR.
                final List<Infrared> infrareds = ParseCommand.parseInfraredsByFile(mContext, mDevice);
                if (infrareds != null && infrareds.size() != 0) {
                    new InfraredDao(mContext).insInfrareds(infrareds);
                    return 0;
                } else {
                    return WiwoError.SYSTEM_ERROR;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                callBackSave(infraredSaveResult, result);
            }
        }.execute();

    }

    private void callBackSave(InfraredSaveResult infraredSaveResult, int errorCode) {
        if (infraredSaveResult != null) {
            if (errorCode == 0) {
                infraredSaveResult.onSuccess();
            } else {
                infraredSaveResult.onFailure(errorCode);
            }
        }
    }


    public interface InfraredTestResult {
        void onSuccess();

        void onFailure(int errorCode);
    }

    public interface InfraredSaveResult {
        void onSuccess();

        void onFailure(int errorCode);
    }
}

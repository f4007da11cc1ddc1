/*
 * Adds, modifies and deletes a gateway's timing entries and keeps the local timing table in step
 * with the gateway. Each public operation builds a timing-table command with TableManager and
 * sends it through one shared BaseControl. The local row is written only after the gateway accepts
 * the command, on a background task, and the outcome reaches the listener as one result code.
 * mTiming, mOldTiming, mDeleteTimingNo and timingAction record the operation in flight, and the
 * BaseControl callbacks read them, so one instance handles one operation at a time. Set the
 * listener before starting an operation, because callback drops results when none is set.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.constant.Table;
import com.zenlavex.lib.wiwo.constant.TableAction;
import com.zenlavex.lib.wiwo.constant.TaskType;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.core.TableManager;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.dao.TimingDao;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.TableUtil;
import com.zenlavex.lib.wiwo.util.Tools;
import com.zenlavex.lib.wiwo.util.WeekUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class TimingManage {
    private static final String TAG = TimingManage.class.getSimpleName();
    private Context mContext;
    private String mUid;
    private BaseControl mBaseControl;
    /**
     * Receives every outcome, 0 for success or a WiwoError code, always paired with mUid.
     */
    private TimingManageResult mTimingManageResult;

    /**
     * One DAO for this instance, shared by lookups, count checks and the table writes made after a
     * reply.
     */
    private TimingDao mTimingDao;

    /**
     * Timing being added; doAdd fills in its number and may override its task type.
     */
    private Timing mTiming;
    /**
     * Edited timing sent in a modify, written locally once the gateway accepts it.
     */
    private Timing mOldTiming;
    /**
     * Number of the local row to remove after a delete, or after a modify or delete that the
     * gateway reports as missing.
     */
    private int mDeleteTimingNo;

    // 0:添加, 1:修改, 2:删除
    private int timingAction;
    /**
     * Set after one re-read of the gateway's timing table, so a full store triggers at most one
     * retry per add.
     */
    private boolean isReadTable = false;

    public TimingManage(Context context, String uid) {
        this.mContext = context;
        this.mUid = uid;
        this.mTimingDao = new TimingDao(context);
        // Success and failure of every command arrive here, and both branch on timingAction, so
        // that field must be set before a command is sent.
        this.mBaseControl = new BaseControl() {
            @Override
            public void onSuccess(String uid, byte[] out) {
                // The database write runs in the background, and the listener hears 0 only after
                // the write has finished.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        switch (timingAction) {
                            case TableAction.CREATE:
                                mTimingDao.insTiming(mTiming);
                                break;
                            case TableAction.MODIFY:
                                mTimingDao.updTiming(mOldTiming);
                                break;
                            case TableAction.DELETE:
                                // Removes the row by mUid and mDeleteTimingNo; the uid passed with
                                // the reply is not used.
                                mTimingDao.delTimingByUid(mUid, mDeleteTimingNo);
                                break;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        callback(0);
                    }
                }.execute();
            }

            @Override
            public void onFailure(String uid, int errorCode) {
                // Only the first full-store failure on an add reads the gateway's timing table and
                // then retries doAdd, which repeats the limit check and picks the timing number
                // again. If the read fails, its result code is reported. A second full-store
                // failure skips this branch and is reported as a plain error.
                if (timingAction == TableAction.CREATE
                        && errorCode == WiwoError.DEVICE_STORE_FULL
                        && !isReadTable) {
                    // 读取定时表后重新添加
                    new RtControl() {
                        @Override
                        public void onRtResult(String rtUid, int result) {
                            isReadTable = true;
                            if (result == 0) {
                                doAdd();
                            } else {
                                callback(result);
                            }
                        }
                    }.rt(mContext, uid, Table.TIMING);
                    return;
                } else if (errorCode == WiwoError.TIMING_NOT_EXIST && timingAction != TableAction.CREATE) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // A modify or delete: its timing is gone from the gateway, so the local
                            // row goes too. An add answered 250 falls through and reports it.
                            mTimingDao.delTimingByUid(mUid, mDeleteTimingNo);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // A modify of a missing timing still reports the error, while a delete
                            // of a timing already gone counts as done and reports 0.
                            if (timingAction == TableAction.MODIFY) {
                                callback(errorCode);
                            } else {
                                callback(0);
                            }
                        }
                    }.execute();
                    return;

                }
                // Every other failure, including any modify or delete error other than a missing
                // timing, is passed on unchanged.
                callback(errorCode);
            }
        };
    }

    /**
     * 添加定时.
     *
     * @param timingName 名称
     * @param onOff      开关
     * @param year       年
     * @param month      月
     * @param day        日
     * @param hour       时
     * @param minute     分
     * @param second     秒
     * @param taskType   任务类型.{@link TaskType}
     */
    public void add(String timingName, int year, int month, int day,
                    int hour, int minute, int second, int onOff, TaskType taskType) {
        initAdd(timingName, year, month, day, hour, minute, second, onOff, taskType, null);
    }

    /**
     * 添加定时.
     *
     * @param timing   {@link Timing}
     * @param taskType 任务类型.{@link TaskType}
     */
    public void add(Timing timing, TaskType taskType) {
        // Stores and changes the caller's own Timing object by setting its task type and active
        // flag. Its uid is left as the caller set it, whereas initAdd assigns mUid. A null timing
        // throws instead of being reported through the listener.
        if (timing != null) {
            mTiming = timing;
            mTiming.setTaskType(getTaskType(taskType));
            mTiming.setActiveFlag(1);
            isReadTable = false;
            timingAction = TableAction.CREATE;
            doAdd();
        } else {
            throw new NullPointerException("timing is empty.");
        }
    }

    /**
     * 修改定时.
     *
     * @param timing {@link Timing}
     */
    public void modify(Timing timing) {
        if (timing != null) {
            // Sends the caller's timing at once, marked active, without checking the local table
            // first.
            timing.setActiveFlag(1);
            initModify(timing);
        } else {
            throw new NullPointerException("timing is empty.");
        }
    }


    /**
     * 添加-星期定时
     *
     * @param timingName 定时名称
     * @param hour       小时
     * @param minute     分钟
     * @param second     秒
     * @param onOff      开关
     * @param taskType   任务类型.{@link TaskType}
     * @param weeks      星期
     */
    public void addWeek(String timingName, int hour, int minute, int second, int onOff, TaskType taskType, int... weeks) {
        // Year, month and day are sent as 0 for a weekly timing, and the weeks are packed by
        // WeekUtil.parseWeeks.
        initAdd(timingName, 0, 0, 0, hour, minute, second, onOff, taskType, weeks);
    }

    /**
     * 修改定时.
     *
     * @param timingNo 定时号
     * @param year     年
     * @param month    月
     * @param day      日
     * @param hour     时
     * @param minute   分
     * @param second   秒
     * @param onOff    开/关
     * @param weeks     星期
     */
    public void modify(final int timingNo, final String timingName, final int year,
                       final int month, final int day, final int hour,
                       final int minute, final int second, final int onOff, final int... weeks) {
        // Loads the stored timing in the background. If it is missing, TIMING_NOT_EXIST is
        // reported without contacting the gateway. Task type and active flag keep their stored
        // values, and every listed field is overwritten.
        new AsyncTask<Void, Void, Timing>() {
            @Override
            protected Timing doInBackground(Void... params) {
                return getTiming(timingNo);
            }

            @Override
            protected void onPostExecute(Timing oldTiming) {
                if (oldTiming == null) {
                    callback(WiwoError.TIMING_NOT_EXIST);
                } else {
                    oldTiming.setName(timingName);
                    oldTiming.setYear(year);
                    oldTiming.setMonth(month);
                    oldTiming.setDay(day);
                    oldTiming.setHour(hour);
                    oldTiming.setMinute(minute);
                    oldTiming.setSecond(second);
                    // The switch command is stored as decimal text, so 1 becomes "1".
                    oldTiming.setCommand(onOff + "");
                    oldTiming.setWeek(WeekUtil.parseWeeks(weeks));
                    initModify(oldTiming);
                }
            }


        }.execute();
    }

    /**
     * 修改定时名称.
     */
    public void modifyName(final int timingNo, final String timingName) {
        // Only the name changes; the rest of the stored timing is sent back as it was.
        new AsyncTask<Void, Void, Timing>() {
            @Override
            protected Timing doInBackground(Void... params) {
                return getTiming(timingNo);
            }

            @Override
            protected void onPostExecute(Timing oldTiming) {
                if (oldTiming == null) {
                    callback(WiwoError.TIMING_NOT_EXIST);
                } else {
                    oldTiming.setName(timingName);
                    initModify(oldTiming);
                }
            }
        }.execute();
    }

    /**
     * 修改定时开关命令.
     */
    public void modifyCommand(final int timingNo, final int onOff) {
        new AsyncTask<Void, Void, Timing>() {
            @Override
            protected Timing doInBackground(Void... params) {
                return getTiming(timingNo);
            }

            @Override
            protected void onPostExecute(Timing oldTiming) {
                if (oldTiming == null) {
                    callback(WiwoError.TIMING_NOT_EXIST);
                } else {
                    oldTiming.setCommand(onOff + "");
                    initModify(oldTiming);
                }
            }
        }.execute();
    }

    /**
     * 修改星期定时.
     */
    public void modifyWeek(final int timingNo, final int hour, final int minute, final int second, final int onOff, final int... weeks) {
        // Name and date fields keep their stored values; only time, command and weeks change.
        new AsyncTask<Void, Void, Timing>() {
            @Override
            protected Timing doInBackground(Void... params) {
                return getTiming(timingNo);
            }

            @Override
            protected void onPostExecute(Timing oldTiming) {
                if (oldTiming == null) {
                    callback(WiwoError.TIMING_NOT_EXIST);
                } else {
                    oldTiming.setHour(hour);
                    oldTiming.setMinute(minute);
                    oldTiming.setSecond(second);
                    oldTiming.setCommand(onOff + "");
                    oldTiming.setWeek(WeekUtil.parseWeeks(weeks));
                    initModify(oldTiming);
                }
            }


        }.execute();
    }

    /**
     * 删除定时.
     *
     * @param timingNo 定时号
     */
    public void delete(int timingNo) {
        // Both fields are set before the lookup, so the reply handler deletes this number.
        mDeleteTimingNo = timingNo;
        timingAction = TableAction.DELETE;

        // The timing is looked up before the delete command is built. As for a modify, no local
        // timing with this number reports 250 without contacting the gateway.
        new AsyncTask<Void, Void, Timing>() {
            @Override
            protected Timing doInBackground(Void... params) {
                return mTimingDao.queryTimingByUidAndTimingNo(mUid, mDeleteTimingNo);
            }

            @Override
            protected void onPostExecute(Timing deleteTiming) {
                if (deleteTiming == null) {
                    callback(WiwoError.TIMING_NOT_EXIST);
                    return;
                }
                try {
                    // The delete command is built from the stored row rather than from the number
                    // alone.
                    byte[] cmd = new TableManager().getModifyTableCmd(TableAction.DELETE, deleteTiming, TableUtil.getTableNameByTableNo(Table.TIMING));
                    mBaseControl.control(mContext, mUid, cmd);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callback(WiwoError.SYSTEM_ERROR);
                }
            }
        }.execute();
    }

    /**
     * 获取所有的timing.
     */
    public List<Timing> getAllTimings() {
        // These queries run on the caller's thread with a fresh DAO and do not contact the
        // gateway.
        return new TimingDao(mContext).queryAllTiming();
    }

    /**
     * 获取timing.
     */
    public List<Timing> getTimings(String uid) {
        return new TimingDao(mContext).queryAllTimingByUid(uid);
    }

    /**
     * 获取timing.
     */
    public List<Timing> getTimings(String uid, int deviceIndex) {
        return new TimingDao(mContext).queryAllTiming(uid, deviceIndex);
    }


    /**
     * Resets isReadTable so a new add gets its own single retry. The dated form of add passes null
     * weeks.
     */
    private void initAdd(String timingName, int year, int month, int day,
                         int hour, int minute, int second, int onOff, TaskType taskType, int... weeks) {
        isReadTable = false;
        timingAction = TableAction.CREATE;
        mTiming = new Timing();
        mTiming.setUid(mUid);
        mTiming.setName(timingName);
        mTiming.setYear(year);
        mTiming.setMonth(month);
        mTiming.setDay(day);
        mTiming.setHour(hour);
        mTiming.setMinute(minute);
        mTiming.setSecond(second);
        mTiming.setCommand(onOff + "");
        mTiming.setTaskType(getTaskType(taskType));
        mTiming.setWeek(WeekUtil.parseWeeks(weeks));
        doAdd();
    }

    private void doAdd() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // The per-uid count is checked before a number is chosen, so a full table returns
                // TIMING_MAX_ERROR without contacting the gateway.
                if (isMaxTiming(mUid)) {
                    return WiwoError.TIMING_MAX_ERROR;
                }
                Gateway gateway = new GatewayDao(mContext).queryGatewayByUid(mUid);
                if (gateway != null) {
                    // When the gateway's model maps to product -1, the task type is forced to -1
                    // whatever the caller passed.
                    int proType = AppTool.obtainProduct(gateway.getModel());
                    if (proType == -1) {
                        mTiming.setTaskType(-1);
                    }
                }
                // Picks a free number from those already in the local table; note that
                // queryAllTimingNos takes no uid argument.
                int timingNo = Tools.getAvailableIndex(mTimingDao.queryAllTimingNos());
                mTiming.setTimingNo(timingNo);
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Building and sending the command happen on the main thread, after the background
                // checks.
                if (result == 0) {
                    try {
                        LibLog.d(TAG, "doAdd()-mTiming:" + mTiming);
                        byte[] out = new TableManager().getModifyTableCmd(TableAction.CREATE, mTiming, TableUtil.getTableNameByTableNo(Table.TIMING));
                        mBaseControl.control(mContext, mUid, out);
                    } catch (UnsupportedEncodingException e) {
                        callback(WiwoError.SYSTEM_ERROR);
                        e.printStackTrace();
                    }
                } else {
                    callback(result);
                }
            }
        }.execute();

    }

    /**
     * A count equal to Constant.TIMING_MAX already counts as full; with a maximum of 10, a uid
     * holding 10 timings is refused an eleventh.
     */
    private boolean isMaxTiming(String uid) {
        long count = mTimingDao.queryTimingNum(uid);
        if (count >= Constant.TIMING_MAX) {
            return true;
        }
        return false;
    }

    private void initModify(Timing oldTiming) {
        mOldTiming = oldTiming;
        // Recorded so that a missing-timing failure removes this timing's local row.
        mDeleteTimingNo = oldTiming.getTimingNo();
        timingAction = TableAction.MODIFY;
        LibLog.d(TAG, "initModify()-oldTiming:" + oldTiming);
        try {
            byte[] cmd = new TableManager().getModifyTableCmd(TableAction.MODIFY, oldTiming, TableUtil.getTableNameByTableNo(Table.TIMING));
            mBaseControl.control(mContext, mUid, cmd);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            callback(WiwoError.SYSTEM_ERROR);
        }
    }

    private Timing getTiming(int timingNo) {
        return mTimingDao.queryTimingByUidAndTimingNo(mUid, timingNo);
    }


    /**
     * Maps ALLONE_IR to 1, ALLONE_RF to 0, and any other value, including null, to -1.
     */
    private int getTaskType(TaskType taskType) {
        if (taskType == TaskType.ALLONE_IR) {
            return 1;
        } else if (taskType == TaskType.ALLONE_RF) {
            return 0;
        }
        return -1;

    }


    /**
     * Results are dropped silently when no listener is set.
     */
    private void callback(int result) {
        if (mTimingManageResult != null) {
            mTimingManageResult.onTimingManageResult(mUid, result);
        }
    }


    public void setOnTimingManageResult(TimingManageResult timingManageResult) {
        this.mTimingManageResult = timingManageResult;
    }

    /**
     * The result is 0 on success or a WiwoError code, and the uid is the one given to the
     * constructor.
     */
    public interface TimingManageResult {
        void onTimingManageResult(String uid, int result);
    }
}

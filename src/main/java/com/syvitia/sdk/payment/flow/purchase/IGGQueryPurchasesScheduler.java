/*
 * Polls for purchases on a java.util.Timer and passes each result to a listener while running.
 * start schedules QueryTask, which calls IGGTransactionQuerier.query with this scheduler as
 * callback, and onQueriedFinish forwards the answer. reset restarts polling with a new period, and
 * stop cancels the timer and destroys the querier.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.utils.ConfigReader;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 補單查單排程
 */
public class IGGQueryPurchasesScheduler implements IGGTransactionQuerier.IGGQueryTransactionListener{
	
	private static final String TAG = "QueryPurchasesSchedule";

	
	private ConfigReader configReader;
	private IGGQueryPurchasesScheduleResultListener resultListener;
	private IGGTransactionQuerier transactionQuerier;
	private Timer timer;
	private TimerTask queryTask;

	private Activity activity;
	private IGGSDKConstant.PaymentType paymentType;
	
	/**
	 * Stops start from scheduling twice, and lets onQueriedFinish drop results that arrive after
	 * stop.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	
	public interface IGGQueryPurchasesScheduleResultListener{
		void onQueryPurchasesScheduleResult(IGGException exception, List<IGGPaymentClientPurchase> purchases);
	}
	
	private class QueryTask extends TimerTask{
		
		@Override
		public void run() {
			
			// The catch keeps the Timer alive, because an exception escaping a TimerTask ends the
			// Timer thread and cancels every later run.
			try{
				LogUtils.d(TAG, "QueryInventory");
				transactionQuerier.query(IGGQueryPurchasesScheduler.this);
			}catch(Exception ex){
				LogUtils.d(TAG, "occur exception when QueryInventory!");
				LogUtils.e(TAG, "", ex);
			}
			
		}
		
	}

	public IGGQueryPurchasesScheduler(Activity pActivity, IGGSDKConstant.PaymentType pType){
		configReader = new ConfigReader(pActivity);
		activity = pActivity;
		paymentType = pType;
	}
	
	
	public void start(IGGQueryPurchasesScheduleResultListener listener){
		
		//Has been started
		if(!running.compareAndSet(false, true))return;
		
		int interval = configReader.getIntervalSeconds();
		// A configured 0 falls back to 30 seconds, so the period passed below is 30000 ms; a
		// configured 45 gives 45000 ms.
		interval = (interval==0)?30:interval;
		
		resultListener = listener;
		transactionQuerier = new IGGTransactionQuerier(activity, paymentType);
		queryTask = new QueryTask();
		timer = new Timer();
		// The zero delay runs the first query at once, then once every interval.
		timer.schedule(queryTask, 0, 1000 * interval);
		
	}


	@Override
	public void onQueriedFinish(IGGException exception, List<IGGPaymentClientPurchase> purchases){
		if(!(resultListener==null || !running.get())){
			resultListener.onQueryPurchasesScheduleResult(exception, purchases);
		}
	}


	/**
	 * 重新設定排程，以新的retryInterval 單位為秒
	 * @param retryInterval
     */
	public void reset(int retryInterval){
		// Stopped
		if(queryTask == null || timer == null) return;

		queryTask.cancel();
		timer.cancel();

		LogUtils.i(TAG , "retryInterval:" + retryInterval);

		// A cancelled Timer or TimerTask cannot be scheduled again, so both are recreated; the
		// running flag is left unchanged.
		queryTask = new QueryTask();
		timer = new Timer();
		// first run also waits one interval
		timer.schedule(queryTask, retryInterval*1000, retryInterval*1000);
	}
	
	public void stop(){
		running.set(false);
		if(queryTask != null) queryTask.cancel();
		if(timer != null) timer.cancel();
		queryTask = null;
		timer = null;
		if(transactionQuerier != null) transactionQuerier.destroy();
	}
	

}

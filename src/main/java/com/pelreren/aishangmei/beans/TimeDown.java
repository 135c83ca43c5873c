package com.pelreren.aishangmei.beans;

import android.os.Handler;

/**
 * 倒计时 day  天 hour 小时  minute 分钟  second 秒
 */
public class TimeDown {
	
	/**
	 * Remaining total in seconds, as last passed to setTimes; the countdown itself runs on the
	 * fields below.
	 */
	private long times =0;
	/**
	 * Each TimeDown counts down its own day/hour/minute/second.
	 */
	private int  day = 0;
	private int  hour =0;
	private int  minute=0;
	private int  second=0;


	private static long servertime;
	private boolean isStart = true;
	private boolean isFirst = false;
	private Handler handler;
	private int timeNum = 0;
	//我们单独提供一个倒计时成功后的接口  监听倒计时是否完成
	private ReFreshIML freshIML;
	
	
	public long getTimes() {
		return times;
	}



	public void setTimes(long times) {
		this.times = times;
		
		// Splits seconds into d/h/m/s. For example, 90061 gives day 1, hour 1, minute 1, second 1.
		day =(int) (times / 86400);

		hour = (int) ((times%86400) / 3600);
		
		minute = (int) ((times % 3600) / 60);
		
		second =(int)(( times % 60));
		// Java remainders keep the sign, so a negative total would give negative parts. Each part
		// is clamped to zero.
		if (day<0) {
			day =0;
		}
		if (hour<0) {
			hour =0;
		}
		if (minute<0) {
			minute =0;
		}
		if (second<0) {
			second =0;
		}
		// Sets the refresh counter so that reFlashTime fires on the minute rollover that brings
		// timeNum to 11. For example, minute 23 gives timeNum 7, which reaches 11 after four
		// rollovers.
		if (minute > 0) {
			timeNum = 10 - minute %10;
		}
	}



	/**
	 * 倒计时线程
	 */
	
	Runnable runnable =new Runnable() {
		@Override
		public void run() {
			// The loop sleeps only while counting seconds down. Borrowing from minute, hour or day
			// happens at once without a sleep, so each rollover shows 59 straight away.
			while (isStart) {
				try {
							if(second > 00){
								 second = second - 1;
								Thread.sleep(1000);
							     handler.sendEmptyMessage(5);//用于循环发送消息更新界面
						    }else if (second == 00) {
						    	//用于发送消息 监听是否刷新商品数据
								timeNum = timeNum + 1;
							     // The callback fires only when timeNum equals 11 exactly, and it
							     // also stops the countdown.
							     if (timeNum == 11) {
									if (null!= freshIML) {
										freshIML.reFlashTime();
										cancelTime();
									}
								}
								if (minute > 0) {
									minute = minute- 1;
								    second = 59;
								    handler.sendEmptyMessage(5);//用于循环发送消息更新界面
								} else if(minute ==0){
									
									if (hour > 0) {
										 hour = hour - 1;//将小时的值-1，并重新设置分钟值
										 minute = 59;//将分钟设置为59分
										 second = 59;//将秒数设置为59秒
									     handler.sendEmptyMessage(5);//用于循环发送消息更新界面
									}else if (hour == 0) {
										if (day > 0) {
											day = day - 1;
											hour = 23;//将小时设置为23小时
											minute = 59;//将分钟设置为59分
											second = 59;//将秒数设置为59秒
									        handler.sendEmptyMessage(5);//用于循环发送消息更新界面
										}else {//如果天数不大于0了，就取消定时器
											// All parts are zero, so the loop exits on its next
											// check.
											cancelTime();
									 }
							     }
						    }
					   }
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    }
		}
		
	};
	
	/**
	 * @return the day
	 */
	public int getDay() {
		return day;
	}



	/**
	 * @param day the day to set
	 */
	public void setDay(int day) {
		this.day = day;
	}


	public ReFreshIML getFreshIML() {
		return freshIML;
	}


	public void setFreshIML(ReFreshIML freshIML) {
		this.freshIML = freshIML;
	}


	/**
	 * @return the hour
	 */
	public int getHour() {
		return hour;
	}



	/**
	 * @param hour the hour to set
	 */
	public void setHour(int hour) {
		this.hour = hour;
	}



	/**
	 * @return the minute
	 */
	public int getMinute() {
		return minute;
	}



	/**
	 * @param minute the minute to set
	 */
	public void setMinute(int minute) {
		this.minute = minute;
	}



	/**
	 * @return the second
	 */
	public int getSecond() {
		return second;
	}



	/**
	 * @param second the second to set
	 */
	public void setSecond(int second) {
		this.second = second;
	}



	public static TimeDown instanceTimeDown(){
		return new TimeDown();
	}
	
	/**
	 * Must be called before startTime. It arms the one-time thread start and supplies the handler
	 * the loop posts message 5 to.
	 */
	public void openDown(Handler handler){
		isFirst = true;
		this.handler = handler;
	}
	//倒计时时钟 
	public String getDateString() {
		String mDateStringHour = null;
		
		if (getHour() < 10) {
			mDateStringHour = "0"+getHour()+":";
		}else {
			mDateStringHour = getHour()+":";
		}
		String mDateStringMinute = null;
		
		if (getMinute() < 10) {
			mDateStringMinute = "0"+getMinute()+":";
		}else {
			mDateStringMinute = getMinute()+":";
		}
		String mDateStringSecond = null;
		if (getSecond() < 10) {
			mDateStringSecond = "0"+getSecond();
		}else {
			mDateStringSecond = getSecond()+"";
		}
		
		return "剩"+getDay()+"天"+mDateStringHour+mDateStringMinute+mDateStringSecond;
	}
	
	
	
	/**
	 * 调用这个方法 开启倒计时
	 */
	public void  startTime(){
		isStart = true;
		// A thread starts only once per openDown call, so repeated startTime calls do not spawn
		// extra loops.
		if (isFirst) {
			new Thread(runnable).start();//开始子线程倒计时
			isFirst = false;
		}

	}
	/**
	 * 调用这个方法  取消倒计时
	 */
	public void  cancelTime(){
		// Only clears the flag, so the thread finishes its current step, which may include a
		// one-second sleep, before exiting.
		isStart = false;
	}
	
	/**
	 * 倒计时完成的 刷新接口  监听倒计是否完成
	 */
	public interface ReFreshIML{
		public void reFlashTime();
	}
	

}

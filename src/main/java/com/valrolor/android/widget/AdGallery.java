/*
 * Shows a list of ads as a looping image gallery that also advances itself on a timer. The adapter
 * reports a count of nearly Integer.MAX_VALUE and maps every position back with position %
 * mAds.size(), so the user can swipe either way as if the list had no end. init must run first,
 * since it installs that adapter and starts the selection in the middle. Flings and timer ticks
 * both move one item at a time through simulated D-pad key presses. A Timer thread posts to the
 * handler, which moves the selection, while touches pause and resume ticking through runflag; each
 * selection change reports the real ad index to the switch listener.
 */
package com.valrolor.android.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.aishangwo.R;
import com.lidroid.xutils.BitmapUtils;
import com.pelreren.aishangmei.activity.today.TodayADActivity;
import com.pelreren.aishangmei.beans.ADclass;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdGallery extends Gallery implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        View.OnTouchListener
{
    private boolean runflag = false;
    private List<ADclass> mAds;
    private Timer mTimer;
    private Context mContext;
    private int mSwitchTime;
    private AdGalleryHelper.OnGallerySwitchListener mGallerySwitchListener;
    /**
     * Loads ad images in getView. The constructor taking only an AttributeSet leaves it null, so a
     * gallery inflated from XML needs setBitmapUtils before its first getView.
     */
    BitmapUtils  bitmapUtils ;

    public BitmapUtils getBitmapUtils()
    {
        return bitmapUtils;
    }

    public void setBitmapUtils(BitmapUtils bitmapUtils)
    {
        this.bitmapUtils = bitmapUtils;
    }

    /**
     * Runs on the thread that built the view and does the stepping for each timer tick. At the
     * last item it first jumps back to the middle, getCount() / 2, then steps; otherwise it steps
     * right by one item.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            int position = getSelectedItemPosition();
            if (position >= getCount() - 1)
            {
                AdGallery.this.setSelection(getCount() / 2, true);
                AdGallery.this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            }
            else
            {
                AdGallery.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
        }
    };

    public AdGallery(Context context)
    {
        super(context);
        mContext = context;
        bitmapUtils = new BitmapUtils(mContext);
        mTimer = new Timer();
    }

    public AdGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        mTimer = new Timer();
    }

    public AdGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        bitmapUtils = new BitmapUtils(mContext);
        mTimer = new Timer();
    }

    /**
     * Must run before the gallery is shown, because it sets the adapter that every other method
     * reads mAds through. The starting selection getCount() / 2 sits far from both ends: with 3
     * ads the count is 2147483646, the start is 1073741823, and 1073741823 % 3 selects ad 0.
     */
    public void init(final Context pContext,final List<ADclass> images, int switchTime,
            AdGalleryHelper.OnGallerySwitchListener gallerySwitchListener)
    {
        mSwitchTime = switchTime;
        this.mGallerySwitchListener = gallerySwitchListener;
        this.mAds = images;
        this.setAdapter(new AdAdapter());
        this.setOnTouchListener(this);
        this.setOnItemSelectedListener(this);
        this.setSoundEffectsEnabled(false);
        this.setSelection(getCount() / 2);
        this.setFocusableInTouchMode(true);
    }

    // a fling moves exactly one item
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        int kEvent;
        if (isScrollingLeft(e1, e2))
        { // Check if scrolling left
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        }
        else
        { // Otherwise scrolling right
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // A null event is passed and the key press moves the selection one item with its own
        // animation; not calling super.onFling skips Gallery's momentum scroll.
        onKeyDown(kEvent, null);
        return true; // Consume the event
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2)
    {
        // True only when the finger ended more than 50 px right of where it started, which shows
        // the previous item; a move from 100 to 140 px is false, so the next item shows.
        return e2.getX() > e1.getX() + 50;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    public void startAutoScroll()
    {
        if (mTimer == null)
        {
            mTimer = new Timer();
        }
        // The task runs on the Timer's own thread, so it only posts a message and leaves view
        // changes to handler. The first tick comes after mSwitchTime ms and then every mSwitchTime
        // ms; ticks while runflag is false do nothing.
        mTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if (runflag)
                {
                    Message msg = new Message();
                    // 翻转时开始对齐
                    if (getSelectedItemPosition() < getCount() - 1)
                    {
                        msg.what = getSelectedItemPosition() + 1;
                    }
                    else
                    {
                        msg.what = 0;
                    }
                    handler.sendMessage(msg);
                }
            }
        }, mSwitchTime, mSwitchTime);

    }

    public void stopAutoScroll()
    {
        // Afterwards isAutoScrolling reports false, and startAutoScroll builds a new Timer, since
        // a cancelled Timer cannot schedule again.
        mTimer.cancel();
        mTimer = null;
    }

    public void setRunFlag(boolean flag)
    {

        // Only recreates the Timer; nothing is scheduled on it until startAutoScroll runs.
        if (mTimer == null)
        {
            mTimer = new Timer();
        }
        runflag = flag;
    }

    public boolean isAutoScrolling()
    {
        // Reports whether a Timer exists, not runflag, so it is also true while a touch has paused
        // ticking.
        return mTimer != null;
    }

    public class AdAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Largest multiple of the ad count not above Integer.MAX_VALUE, so position % size
            // cycles evenly through the ads; an empty list gives 0 items.
            return mAds.size() > 0 ? (Integer.MAX_VALUE) / mAds.size() * mAds.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Positions wrap around the list; position 7 with 3 ads returns ad 1.
            return mAds.get(position % mAds.size());
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled view keeps its ViewHolder in its tag, so findViewById runs only when a
            // row is first inflated.
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adgallery_image, null);
                Gallery.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
                        Gallery.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(params);
                viewHolder = new ViewHolder();
                viewHolder.imageview = (ImageView) convertView.findViewById(R.id.gallery_image);
                convertView.setTag(viewHolder);

            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Reduces the virtual position to a list index before the ad's getAd_code value is
            // loaded into the image view.
            position = position % mAds.size();
            bitmapUtils.display(viewHolder.imageview, (mAds.get(position)).getAd_code());
            return convertView;
        }

        private ImageView setImageResource(int nopic)
        {
            return null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Auto-scroll resumes when the finger lifts and pauses while it is down. Returning false
        // lets Gallery still handle the touch.
        if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction())
        {
            setRunFlag(true);
        }
        else
        {
            setRunFlag(false);
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Reports the real ad index, not the virtual position; the listener passed to init must be
        // non-null.
        mGallerySwitchListener.onGallerySwitch(position % mAds.size());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Opens TodayADActivity with the clicked ad's link and name, using the same modulo to map
        // the virtual position to an ad.
        Intent i = new Intent();
        i.setClass(mContext, TodayADActivity.class);
        i.putExtra("AD_url", mAds.get(position % mAds.size()).getAd_link());
        i.putExtra("AD_name", mAds.get(position % mAds.size()).getAd_name());
        mContext.startActivity(i);
    }

    /**
     * Caches the image view so recycled rows skip findViewById.
     */
    class ViewHolder
    {
        ImageView imageview;
    }

    public AdGallery getAdGallery()
    {
        return this;
    }
}

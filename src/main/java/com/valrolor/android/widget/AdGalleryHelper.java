/*
 * Builds a ready-made ad banner: it inflates a layout holding an AdGallery and a radio group, adds
 * one indicator dot per ad, and links them so the dot for the shown ad gets checked. The caller
 * places getLayout() on screen and drives the timer with startAutoSwitch and stopAutoSwitch. Each
 * call to initView inflates a new layout and gallery, so after setaDclassGroup a caller must fetch
 * getLayout() again.
 */
package com.valrolor.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aishangwo.R;
import com.lidroid.xutils.BitmapUtils;
import com.pelreren.aishangmei.beans.ADclass;

import java.util.ArrayList;
import java.util.List;

public class AdGalleryHelper
{
    private Context mContext;
    private AdGallery mAdGallery;
    private List<ADclass> aDclassGroup;

    public List<ADclass> getaDclassGroup()
    {
        return aDclassGroup;
    }

    public void setaDclassGroup(List<ADclass> aDclassGroup)
    {
        this.aDclassGroup = aDclassGroup;
        // Rebuilds the whole view for the new list, using the switchTime given to the constructor.
        initView(this.aDclassGroup,switchTime);
    }

    private RadioGroup mRadioGroup;
    private LayoutInflater mInflater;
    private TextView mPicTitle;
   

    private RelativeLayout galleryLayout;
    int switchTime;
    BitmapUtils bitmapUtils;
    /**
     * Builds no view, so setaDclassGroup must run before getLayout or the switch methods, or
     * mAdGallery stays null.
     */
    public AdGalleryHelper(Context mContext, int switchTime)
    {
        super();
        this.mContext = mContext;
        this.switchTime = switchTime;
        bitmapUtils = new BitmapUtils(mContext);
        this.aDclassGroup = new ArrayList<ADclass>();
    }

    public AdGalleryHelper(Context context, List<ADclass> aDclassGroup,int switchTime)
    {
        bitmapUtils = new BitmapUtils(context);
        this.mContext = context;
        this.aDclassGroup = aDclassGroup;
        this.switchTime = switchTime;
        initView(aDclassGroup,switchTime);

    }

    private void initView(List<ADclass> aDclassGroup,int switchTime)
    {
        if (mContext != null)
        {
            mInflater = LayoutInflater.from(mContext);
            galleryLayout = (RelativeLayout) mInflater.inflate(R.layout.adgallery_hellper, null);
            mRadioGroup = (RadioGroup) galleryLayout.findViewById(R.id.home_pop_gallery_mark);
            // Every dot is sized from the focused indicator bitmap's width and height, each passed
            // through Util.dpToPx.
            Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.page_indicator_focused);;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.dpToPx(mContext,b.getWidth()),
                    Util.dpToPx(mContext,b.getHeight()));
            for (int i = 0; i < aDclassGroup.size(); i++)
            {
                RadioButton _rb = new RadioButton(mContext);
                // Ids start at 0x1234, so each dot gets a distinct nonzero id that
                // RadioGroup.check can use; dot 2 gets 0x1236.
                _rb.setId(i+0x1234);
               
                _rb.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.gallery_selector));
                mRadioGroup.addView(_rb, params);

            }

            mPicTitle = (TextView) galleryLayout.findViewById(R.id.news_gallery_text);
            mAdGallery = (AdGallery) galleryLayout.findViewById(R.id.gallerypop);
            // Set before init so getView has an image loader even though the gallery was inflated
            // through its XML constructor.
            mAdGallery.setBitmapUtils(bitmapUtils);
            mAdGallery.init(mContext, aDclassGroup,switchTime, new OnGallerySwitchListener()
            {
                @Override
                public void onGallerySwitch(int position)
                {
                    if (mRadioGroup != null)
                    {
                        // position already falls in 0..size-1, matching the one dot added per ad.
                        if(mRadioGroup.getChildAt(position).getId() != 0)
                            mRadioGroup.check(mRadioGroup.getChildAt(position).getId());
                    }
                }
            });
        }

    }

    public RelativeLayout getLayout()
    {
        return galleryLayout;
    }

    public void startAutoSwitch()
    {
        // The flag goes up first so the very first timer tick already advances.
        mAdGallery.setRunFlag(true);
        mAdGallery.startAutoScroll();
    }

    public void stopAutoSwitch()
    {

        // Only pauses ticks; the Timer keeps running, so isAutoScrolling stays true.
        mAdGallery.setRunFlag(false);
    }
    
    public AdGallery getAdGallery()
    {
        return mAdGallery.getAdGallery();
    }
    
    interface OnGallerySwitchListener
    {
        /**
         * Receives the ad's index in the list, not the gallery's virtual position.
         */
        public void onGallerySwitch(int position);
    }

}

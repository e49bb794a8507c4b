/*
 * Binds and unbinds the view fields of UsersAdapter.ViewHolder, and ButterKnife.bind in that
 * holder's constructor finds this class by its name. bind looks up each field's view by resource
 * id in the source and fails, quoting the field description, when that view is absent. It then
 * casts the view to the field's type. unbind clears the same nineteen fields.
 */
package com.talsara.fluiido.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.talsara.fluiido.R;
import com.talsara.fluiido.customViews.CustomTextView;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

/**
 * T is bounded to UsersAdapter.ViewHolder so the binder can write that holder's package-private
 * fields directly from the same package.
 */
public class UsersAdapter$ViewHolder$$ViewBinder<T extends UsersAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView searches the source for the id and puts the quoted field description
        // into its error when the id is missing from the inflated row. castView then checks the
        // view against the field's declared type and names the same field if the cast fails.
        target.tvListnerName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_listner_name, "field 'tvListnerName'"), R.id.tv_listner_name, "field 'tvListnerName'");
        target.ratingListner = (SimpleRatingBar) finder.castView((View) finder.findRequiredView(source, R.id.rating_listner, "field 'ratingListner'"), R.id.rating_listner, "field 'ratingListner'");
        target.tvListnerRateCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_listner_rate_count, "field 'tvListnerRateCount'"), R.id.tv_listner_rate_count, "field 'tvListnerRateCount'");
        target.imgListner = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_listner, "field 'imgListner'"), R.id.img_listner, "field 'imgListner'");
        target.tglPlay = (ToggleButton) finder.castView((View) finder.findRequiredView(source, R.id.tgl_listner_play, "field 'tglPlay'"), R.id.tgl_listner_play, "field 'tglPlay'");
        target.progressBarAudio = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.progress_bar_listner, "field 'progressBarAudio'"), R.id.progress_bar_listner, "field 'progressBarAudio'");
        // The three CustomTextView fields fail here if the layout supplies a plain TextView under
        // these ids.
        target.tvAvailablity = (CustomTextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_listner_available_time, "field 'tvAvailablity'"), R.id.tv_listner_available_time, "field 'tvAvailablity'");
        target.tvCallPrice = (CustomTextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_listner_call_price, "field 'tvCallPrice'"), R.id.tv_listner_call_price, "field 'tvCallPrice'");
        target.tvCallMin = (CustomTextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_listner_call_min, "field 'tvCallMin'"), R.id.tv_listner_call_min, "field 'tvCallMin'");
        target.tvListnerAbout = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_listner_about, "field 'tvListnerAbout'"), R.id.tv_listner_about, "field 'tvListnerAbout'");
        target.tvCallNow = (CustomTextView) finder.castView((View) finder.findRequiredView(source, R.id.tvCallNow, "field 'tvCallNow'"), R.id.tvCallNow, "field 'tvCallNow'");
        target.imgSchedule = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_schedule, "field 'imgSchedule'"), R.id.img_schedule, "field 'imgSchedule'");
        target.imgMail = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_mail, "field 'imgMail'"), R.id.img_mail, "field 'imgMail'");
        target.tvCredits = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_listner_rate_time, "field 'tvCredits'"), R.id.tv_listner_rate_time, "field 'tvCredits'");
        target.llCredits = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_credits, "field 'llCredits'"), R.id.ll_credits, "field 'llCredits'");
        target.llRates = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_listner_credits, "field 'llRates'"), R.id.ll_listner_credits, "field 'llRates'");
        target.tvReviews = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_reviews, "field 'tvReviews'"), R.id.tv_reviews, "field 'tvReviews'");
        target.listReviews = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.list_reviews, "field 'listReviews'"), R.id.list_reviews, "field 'listReviews'");
        target.rlCall = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_call_now, "field 'rlCall'"), R.id.rl_call_now, "field 'rlCall'");
    }

    @Override
    public void unbind(T target) {
        target.tvListnerName = null;
        target.ratingListner = null;
        target.tvListnerRateCount = null;
        target.imgListner = null;
        target.tglPlay = null;
        target.progressBarAudio = null;
        target.tvAvailablity = null;
        target.tvCallPrice = null;
        target.tvCallMin = null;
        target.tvListnerAbout = null;
        target.tvCallNow = null;
        target.imgSchedule = null;
        target.imgMail = null;
        target.tvCredits = null;
        target.llCredits = null;
        target.llRates = null;
        target.tvReviews = null;
        target.listReviews = null;
        target.rlCall = null;
    }
}

/*
 * Preference row for sending a recommendation message. Tapping the row opens an Android send
 * intent, and separate buttons share through KakaoTalk or LINE when those are available.
 * onBindView decides which buttons show each time the view is bound, and onClick routes taps by
 * view id to the three share methods. KakaoTalk sharing builds a message with an image, text and
 * an app button through a link service. LINE sharing launches LINE's plain-text ACTION_SEND
 * activity directly.
 */
package com.pelbetor.unziptoolextrator.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.a.c_2;
import com.a.e;
import com.a.g;
import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.KakaoLink;

import java.util.List;

public class RecommendationPreference extends Preference implements View.OnClickListener {
    public RecommendationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor sets the custom layout; the single-argument constructor keeps the
        // default Preference layout.
        setLayoutResource(R.layout.setting_recommendation_kakao);
    }

    public RecommendationPreference(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        // Null views are ignored, and ids other than the three listed do nothing.
        if (view != null) {
            switch (view.getId()) {
                case R.id.recommendation_root:
                    shareRecommendation();
                    break;
                case R.id.kakaotalk:
                    shareViaKakaoTalk();
                    break;
                case R.id.line:
                    shareViaLine();
                    break;
            }
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View layout = view.findViewById(R.id.kakaotalk);
        // The whole row gets the listener, so taps outside the two buttons reach onClick with the
        // row's own view.
        view.setOnClickListener(this);
        // Without KakaoLink support the button is removed from the layout (GONE) rather than left
        // in place without a listener.
        if (isKakaoTalkAvailable()) {
            layout.setOnClickListener(this);
        } else {
            layout.setVisibility(View.GONE);
        }

        ImageButton imageButton = (ImageButton) view.findViewById(R.id.line);
        if (isLineInstalled()) {
            PackageManager packageManager = getContext().getPackageManager();
            PackageInfo packageInfo = null;
            try {
                // Package info is read only to show LINE's own app icon on the button.
                packageInfo = packageManager.getPackageInfo("jp.naver.line.android", 0);
            } catch (PackageManager.NameNotFoundException e) {
                // If the lookup fails, the button is hidden and packageInfo stays null, so the
                // block below sets no icon or listener.
                imageButton.setVisibility(View.GONE);
            }

            if (packageInfo != null && packageInfo.applicationInfo != null) {
                imageButton.setBackgroundDrawable(packageInfo.applicationInfo.loadIcon(packageManager));
                imageButton.setOnClickListener(this);
            }
        } else {
            imageButton.setVisibility(View.GONE);
        }
    }

    boolean isKakaoTalkAvailable() {
        KakaoLink kakaoLink = KakaoLink.getInstance(ALZipAndroid.getAppContext());
        return kakaoLink.isKakaoLinkAvailable();
    }

    /**
     * Detects LINE by checking whether any activity that accepts plain-text ACTION_SEND belongs to
     * its package, compared case-insensitively, rather than by a direct package lookup.
     */
    boolean isLineInstalled() {
        PackageManager packageManager = ALZipAndroid.getInstance().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent,
                0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (resolveInfo.activityInfo.packageName.compareToIgnoreCase("jp.naver.line.android") == 0) {
                return true;
            }
        }
        return false;
    }

    private void shareViaKakaoTalk() {
        String kakaoTalkMsg = getContext().getString(R.string.kakaotalk_link_message);
        String kakaoTalkOpenLinkMsg = getContext().getString(R.string.kakaotalk_link_link_message);
        String imgUrl = getContext().getString(R.string.kakaolink_image_url);
        try {
            c_2 kakaoLinkService = c_2.getLinkService(getContext());
            g kakaoTalkLinkMessageBuilder = kakaoLinkService.createMessageBuilder();

            // The image comes from a URL string resource and is added with width 300 and height
            // 200.
            kakaoTalkLinkMessageBuilder.addImage(imgUrl, 300, 200);
            kakaoTalkLinkMessageBuilder.addText(kakaoTalkMsg);
            kakaoTalkLinkMessageBuilder.addAppButton(kakaoTalkOpenLinkMsg);

            kakaoLinkService.sendMessage(kakaoTalkLinkMessageBuilder.build(), getContext());
        } catch (e e) {
            Log.d("KaKao", e.toString());
        }
    }

    private void shareViaLine() {
        String message = getContext().getString(R.string.send_recommendation_message);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);

        PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        // Runs the same plain-text send query as isLineInstalled and launches the first LINE
        // activity found as an explicit component, with no chooser. If nothing matches, nothing
        // happens.
        for (ResolveInfo info : resolveInfoList) {
            if (info.activityInfo.packageName.compareToIgnoreCase("jp.naver.line.android") == 0) {
                ActivityInfo activityInfo = info.activityInfo;
                ComponentName componentName = new ComponentName(
                        activityInfo.applicationInfo.packageName, activityInfo.name);
                intent.setComponent(componentName);
                getContext().startActivity(intent);
                break;
            }
        }
    }

    private void shareRecommendation() {
        String recommendMsg = getContext().getString(R.string.send_recommendation_message);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, recommendMsg);
        // The intent is implicit and not wrapped in a chooser, so the system resolves which app
        // handles it.
        getContext().startActivity(sendIntent);
    }
}

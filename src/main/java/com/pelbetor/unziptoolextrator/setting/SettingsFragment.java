/*
 * Builds the settings screen from a preference XML bound to a named shared-preferences file, fills
 * the list summaries from stored values, and wires three change listeners that write back into the
 * package-private preference fields. Taps are routed by key in onPreferenceTreeClick to child
 * activities, the feedback mail, the share action or a media scan. Two screens return through
 * onActivityResult. The folder picker (code 1001) stores the home path and the expired paths later
 * read by getExpiredPaths. The image picker (code 100), started by BackgroundPreferenceListener,
 * saves a scaled bitmap and settles the background value.
 */
package com.pelbetor.unziptoolextrator.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.GuideActivity;
import com.pelbetor.unziptoolextrator.LicenseActivity;
import com.pelbetor.unziptoolextrator.ProductInfoActivity;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.SelectItemActivity;
import com.pelbetor.unziptoolextrator.broadcastreceiver.MediaScanFinishedListener;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.data.AppPaths;
import com.dorvira.example.image.ImageLoader;
import com.dorvira.example.image.SampleSizeCalculator;
import com.common.io.util.IoUtils;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Package-private so StartTypePreferenceListener can update its summary.
     */
    ListPreference startTypePref;
    private Preference homePathPref = null;
    /**
     * Package-private so DragDropPreferenceListener can update its summary.
     */
    Preference dragDropPref = null;
    private Preference productPref = null;
    /**
     * Package-private so BackgroundPreferenceListener and onActivityResult can update its summary.
     */
    ListPreference backgroundPref;

    /**
     * Set from the folder picker's result on both OK and cancel; null until such a result arrives,
     * and handed out as is by getExpiredPaths.
     */
    private String[] expiredPaths;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The file name must be set before the XML is loaded, so these preferences read and write
		// the named file rather than the default one.
		getPreferenceManager()
				.setSharedPreferencesName(
						getActivity().getString(R.string.shared_preference_name));
		addPreferencesFromResource(R.xml.preferences);

		// 진동이 준비되었는지 체크하여 제공하지 않는 기기는 설정 자체를 제거
		Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		if(!vibrator.hasVibrator()) {
			// Removing the entry from its category hides the vibration option entirely on devices
			// without a vibrator.
			PreferenceCategory category = (PreferenceCategory)findPreference("key_settingExplorer");
			Preference vibratePref = findPreference(getActivity().getString(R.string.key_select_mode_use_vibrator));
			category.removePreference(vibratePref);
		}
		startTypePref = (ListPreference)findPreference(getActivity().getString(R.string.key_start_type));
		
		// 최초 시작 경로 representation
		homePathPref = findPreference(getActivity().getString(R.string.key_home_path));
		// Internal storage is the fallback when no home path was ever stored.
		String internalPath = FileUtil.getInternalStoragePath();
		String homePath = getPreferenceManager().getSharedPreferences().getString(
				getActivity().getString(R.string.key_home_path), internalPath);
		
		// A stored path that no longer exists is replaced step by step with
		// FormatUtil.getParentPath, stopping at an existing path, at "/" or at an empty result,
		// and the outcome is written back so later reads see it.
		if(!FileUtil.fileExists(homePath)) {
			homePath = FormatUtil.getParentPath(homePath, File.separatorChar);
			while(!homePath.equals("/")) {
				if(!FileUtil.fileExists(homePath)) {
					homePath = FormatUtil.getParentPath(homePath, File.separatorChar);
					if(homePath.isEmpty())
						break;
				} else {
					break;
				}
			}
			// commit() writes synchronously, so the corrected path is saved before the summary
			// shows it.
			getPreferenceManager().getSharedPreferences().edit().putString(
					getString(R.string.key_home_path), homePath).commit() ;
		}
		homePathPref.setSummary(homePath);
		
		// 드래그+드랍 환경
		dragDropPref = findPreference(getActivity().getString(R.string.key_drag_drop_type));
		final String[] dragDropTypes = getActivity().getResources().getStringArray(
				R.array.dragNdrop_type_entries);
		final String[] dragDropTypeValues = getActivity().getResources().getStringArray(
				R.array.dragNdrop_type_entryvalues);
		String defaultValue = getPreferenceManager().getSharedPreferences().getString(
				getString(R.string.key_drag_drop_type),
				getString(R.string.default_value_dragNdrop_type));
		// Entries and entry values are parallel arrays: the stored value's index selects the
		// label, and with no match the summary keeps whatever it had.
		for(int i = 0; i < dragDropTypeValues.length; i++) {
			if(defaultValue.compareTo(dragDropTypeValues[i]) == 0) {
				dragDropPref.setSummary(dragDropTypes[i]);
				break;
			}
		}
		dragDropPref.setOnPreferenceChangeListener(new DragDropPreferenceListener(this, dragDropTypeValues, dragDropTypes));

		// 상품정보
		productPref = findPreference(getActivity().getString(R.string.key_setting_product));
		productPref.setSummary(getAppVersion());

		// 시작 경로
		final String[] startTypes = getActivity().getResources().getStringArray(R.array.start_type_entries);
		final String[] startTypeValues = getActivity().getResources().getStringArray(R.array.start_type_entryvalues);
		// Falls back to "home" when no start type is stored.
		String startValue = getPreferenceManager().getSharedPreferences().getString(
				getActivity().getString(R.string.key_start_type), "home");
		for(int i = 0; i < startTypeValues.length; i++) {
			if(startValue.compareTo(startTypeValues[i]) == 0) {
				startTypePref.setSummary(startTypes[i]);
				break;
			}
		}
		startTypePref.setOnPreferenceChangeListener(new StartTypePreferenceListener(this, startTypeValues, startTypes));
		
		backgroundPref = (ListPreference)findPreference(getActivity().getString(R.string.key_list_background));
		final String[] backgrounds = getActivity().getResources().getStringArray(R.array.setting_background_entries);
		final String[] backgroundValues = getActivity().getResources().getStringArray(R.array.setting_background_entryvalues);
		String backgroundValue = getPreferenceManager().getSharedPreferences().getString(
				getActivity().getString(R.string.key_list_background), getString(R.string.default_value_setting_background));
		// Same parallel-array lookup as the drag-and-drop summary.
		for(int i = 0; i < backgroundValues.length; i++) {
            if(backgroundValue.compareTo(backgroundValues[i]) == 0) {
				backgroundPref.setSummary(backgrounds[i]);
				break;
			}
        }
		backgroundPref.setOnPreferenceChangeListener(new BackgroundPreferenceListener(this, backgroundValues, backgrounds));

		// The share entry is kept only when an app from the hard-coded package handles plain-text
		// sends.
		if (!isFacebookInstalled()) {
			Preference fbPref = findPreference(getString(R.string.key_setting_facebook));
			final PreferenceCategory category = (PreferenceCategory) findPreference(
					getString(R.string.key_setting_recommendation_category));
			category.removePreference(fbPref);
		}
	}

	/**
	 * Detects the package only through its ACTION_SEND text/plain handlers, comparing package
	 * names case-insensitively; an installed app that accepts no such shares counts as absent.
	 */
	boolean isFacebookInstalled() {
		final PackageManager pm = getActivity().getPackageManager();
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(shareIntent, 0);
		boolean isFacebookInstalled = false;

		for (ResolveInfo resolveInfo : resolveInfos) {
			if (resolveInfo.activityInfo.packageName.compareToIgnoreCase("com.facebook.katana") == 0 ) {
				isFacebookInstalled = true;
				break;
			}
		}

		return isFacebookInstalled;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Preferences without a key give null here, hence the null check before each comparison.
		String key = preference.getKey();

		// 최초 시작 경로
		if(key != null && key.compareTo(getActivity().getString(R.string.key_home_path)) == 0) {
			String curPath = homePathPref.getSummary().toString();
			while(!curPath.equals("/") && !FileUtil.fileExists(curPath)) {
				curPath = FormatUtil.getParentPath(curPath, File.separatorChar);
			}
			openHomePathSelector(curPath);
			// True marks the tap as handled; every other branch falls through to false, so the
			// framework's default handling still runs.
			return true;
		}

		// 상품 정보
		if(key != null && key.compareTo(getActivity().getString(R.string.key_setting_product)) == 0) {
			startActivity(new Intent(getActivity(), ProductInfoActivity.class));
		} 
		
		// 가이드
		else if(key != null && key.compareTo(getActivity().getString(R.string.key_setting_guide)) == 0) {
			startActivity(new Intent(getActivity(), GuideActivity.class));
		} 
		
		// 도움말
		else if(key != null && key.compareTo(getActivity().getString(R.string.key_setting_help)) == 0) {
			sendFeedbackEmail();
		} 
		
		// 페이스북 공유
		else if(key != null && key.compareTo(getActivity().getString(R.string.key_setting_facebook)) == 0) {
			shareToFacebook();
		} 
		
		// 라이센스
		else if(key != null && key.compareTo(getActivity().getString(R.string.key_setting_license)) == 0) {
			startActivity(new Intent(getActivity(), LicenseActivity.class));
		} 
		
		// 미디어 스캐너 시작
		else if(key != null && key.compareTo(getActivity().getString(R.string.key_setting_media_scan)) == 0) {
			startMediaScan();
		}

		return false;
	}
	
	private void startMediaScan() {
		// API 레벨 19이상은 앱에서 미디어 스캔 명령어를 실행시킬 수 없음
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String ret = getString(R.string.media_scanner_cannot_support_kitkat);
			Toast.makeText(getActivity(), ret, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The application-wide ContentResolver is used for the scanner check.
		ContentResolver cr = ALZipAndroid.getInstance().getContentResolver();
		
		// 스캔 중인지 체크
		if(isMediaScannerExternalVolume(cr)) {
			Toast.makeText(getActivity(), R.string.media_scanner_already_start, Toast.LENGTH_SHORT).show();
			return;
		}
		
		try {
			// 스캔 종료를 기다려 자동으로 media scan database에 등록해주는 객체 생성
			MediaScanFinishedListener msfl = new MediaScanFinishedListener(ALZipAndroid.getInstance(), null, true);
			
			Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
			intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
			getActivity().getApplicationContext().sendBroadcast(intent);
			String key = getActivity().getString(R.string.key_start_mediascan);
            getPreferenceManager().getSharedPreferences().edit().putBoolean(key, true).commit();
			Toast.makeText(getActivity(), R.string.media_scanner_start, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			String msg = getString(R.string.media_scanner_fail);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Asks the scanner URI for its volume column: exactly one row whose value is "external" means
	 * external storage is being scanned; a null resolver, a null cursor, zero or several rows, or
	 * UnsupportedOperationException all give false.
	 */
	public boolean isMediaScannerExternalVolume(ContentResolver contentResolver) {
		boolean isScan = false;
		
		if (contentResolver == null)
			return false;

		Cursor c = null;
		
		try {
			c = contentResolver.query(MediaStore.getMediaScannerUri(), new String[] { "volume"}, null, null, null);
		} catch (UnsupportedOperationException ex) {
			return isScan;
		}
		
		if (c != null) {
			if (c.getCount() == 1) {
				c.moveToFirst();
				isScan = "external".equals(c.getString(0));
			}
			
			c.close();
		}
		
		return isScan;
	}
	
	/**
	 * Sends the share URL text straight to the first activity of the hard-coded package that
	 * accepts plain-text sends, as an explicit component in a new task; if no such activity exists
	 * nothing happens.
	 */
	private void shareToFacebook() {
		final PackageManager pm = getActivity().getPackageManager();
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.face_shard_url));
		final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(shareIntent, 0);

		for (ResolveInfo resolveInfo : resolveInfos) {
			if (resolveInfo.activityInfo.packageName.compareToIgnoreCase("com.facebook.katana") != 0 ) {
				continue;
			}

			final ActivityInfo activity = resolveInfo.activityInfo;
			final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

			shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			shareIntent.setComponent(name);

			startActivity(shareIntent);
			break;
		}
	}


	/**
	 * Uses request code 1001, which onActivityResult matches before reading the selectedpath and
	 * expiredpaths extras.
	 */
	private void openHomePathSelector(String defaultPath) {
		Intent intent = new Intent(getActivity(), SelectItemActivity.class);
		intent.putExtra("defaultpath", defaultPath);
		intent.putExtra("title", getString(R.string.home_path_title));
		intent.putExtra("disable_hidden", true);
		intent.putExtra("into_add_foler", true);
		startActivityForResult(intent, 1001);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "홈 경로 설정"에서 되돌아온 경우 설정한 홈 경로를 표시하고 변경
		if(requestCode == 1001) {
			if(resultCode == Activity.RESULT_OK) {
				if(data != null) {
					// Overwritten on every result that carries data, with whatever array the
					// picker sent, which is null when the extra is absent.
					expiredPaths = data.getStringArrayExtra("expiredpaths");
					String path = data.getStringExtra("selectedpath");
					getPreferenceManager().getSharedPreferences().edit().putString(
							getActivity().getString(R.string.key_home_path), path).commit() ;
					homePathPref.setSummary(path);
				}
			}
			else if(resultCode == Activity.RESULT_CANCELED) {
				if(data != null) {
					expiredPaths = data.getStringArrayExtra("expiredpaths");
				}
			}
		} else if (requestCode == 100) {	// about gallery
			// gallery 선택 결과 올바른 데이터이면 결과를 표시하고 변경
			if(resultCode == Activity.RESULT_OK) {
				if(data != null) {
					Uri imageFileUri = data.getData();
					Bitmap bitmap = loadBackgroundBitmap(imageFileUri);

					// Success needs both a decoded bitmap and a successful save into the
					// background directory.
					if (bitmap != null
							&& ImageLoader.saveBitmap(AppPaths.getBackgroundDir(), bitmap)) {
						// 성공메세지 toast로 출력
						Toast.makeText(getActivity(),
								getResources().getString(R.string.setting_background_success),
								Toast.LENGTH_SHORT).show();
                        // The user value is written here because BackgroundPreferenceListener
                        // rejected the pick entry, so nothing was stored when it was chosen.
                        getPreferenceManager().getSharedPreferences().edit().putString(
                                getString(R.string.key_list_background),
                                getString(R.string.setting_background_user_value)).commit();
                        backgroundPref.setSummary(R.string.setting_background_user);
					} else {
						// 실패메세지 toast로 출력
						Toast.makeText(getActivity(),
								getResources().getString(R.string.setting_background_fail),
								Toast.LENGTH_SHORT).show();
                        // On failure the preference is reset to the default value rather than kept
                        // at the earlier choice.
                        getPreferenceManager().getSharedPreferences().edit().putString(
                                getString(R.string.key_list_background),
                                getString(R.string.default_value_setting_background)).commit();
                        backgroundPref.setSummary(R.string.setting_background_default);
					}

					// The bitmap is used only for the save, and this fragment keeps no reference
					// to it, so its pixels are freed right away.
					if (bitmap != null) {
						bitmap.recycle();
					}

				}
			}
		}
	}

	/**
	 * 선택한 URI에서 bitmap 로딩.
	 * @param imageFileUri 로딩할 이미지의 URI
	 * @return Bitmap 로딩한 bitmap
	 */
	private Bitmap loadBackgroundBitmap(Uri imageFileUri) {
		// The file path comes from the DATA column when the query returns a cursor that has it, or
		// from the URI's own path when there is no cursor; an empty path skips the file decode.
		String imagePath = "";
		Cursor cursor = getActivity().getContentResolver().query(imageFileUri, null, null, null, null);

		if (cursor == null) {
			imagePath = imageFileUri.getPath();
		} else {
			cursor.moveToFirst();

			int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			if (index >= 0) {
				imagePath = cursor.getString(index);
			}

			cursor.close();
		}

		Bitmap bitmap = null;
		if (!imagePath.isEmpty()) {
			Point size = new Point();
			// The file decode is scaled against the current display size in pixels.
			getActivity().getWindowManager().getDefaultDisplay().getSize(size);
			bitmap = ImageLoader.decodeScaledFile(imagePath, size.x, size.y);
		}

		// Fallback when no path was found or the file decode failed: the URI's stream is read
		// twice, first with inJustDecodeBounds so only outWidth and outHeight are filled, then
		// with a sample size from those and the display size.
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			InputStream stream = null;
			try {
				stream = getActivity().getContentResolver().openInputStream(imageFileUri);
				bitmap = BitmapFactory.decodeStream(stream, null, options);
			} catch(Error error) {
				Logger.d("error", error.toString());
				return null;
			} catch (Exception ex) {
				Logger.d("error", ex.toString());
				return null;
			} finally {
				IoUtils.closeQuietly(stream);
			}

			Point size = new Point();
			getActivity().getWindowManager().getDefaultDisplay().getSize(size);
			int width = options.outWidth;
			int height = options.outHeight;
			options.inJustDecodeBounds = false;
			options.inSampleSize = SampleSizeCalculator.calculateInSampleSize(
					width, height, size.x, size.y);
			// The first stream was consumed and closed, so a fresh one is opened for the real
			// decode.
			stream = null;
			try {
				stream = getActivity().getContentResolver().openInputStream(imageFileUri);
				bitmap = BitmapFactory.decodeStream(stream, null, options);
			} catch(Error error) {
				Logger.d("error", error.toString());
				return null;
			} catch (Exception ex) {
				Logger.d("error", ex.toString());
				return null;
			} finally {
				IoUtils.closeQuietly(stream);
			}
		}
		return bitmap;
	}

	/**
	 * @return list, 설치된 Application 중 특정 ACTION에 대하여 해당하는 application list.
	 */
	private ArrayList queryActivityPackages(Intent intent){
		// Collects the package name of every activity that resolves the intent; a package with
		// several matching activities appears several times.
		ArrayList<String> apps = new ArrayList<String>();
		PackageManager packageManager = getActivity().getPackageManager();
		List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);

		if(infos != null) {
			for(ResolveInfo info : infos) {
				if(info.activityInfo.packageName != null) {
					apps.add(info.activityInfo.packageName);
				}
			}
		}

		return apps;
	}

	/**
	 * @return 이메일 본문 내용.
	 */
	public String buildEmailBody() {
		// Example: with SDK_INT 19 the body ends with the fourth label, a space, "19" and a blank
		// line; the first label is appended with no separator before the manufacturer line.
		StringBuilder sb = new StringBuilder();
		String label_email_body_base1 =  getString(R.string.label_email_body_base1);
		String label_email_body_base2 = getString(R.string.label_email_body_base2);
		String label_email_body_base3 = getString(R.string.label_email_body_base3);
		String label_email_body_base4 = getString(R.string.label_email_body_base4) ;

		sb.append(label_email_body_base1);
		sb.append(label_email_body_base2 + " " + Build.MANUFACTURER);
		sb.append("\n");
		sb.append(label_email_body_base3 + " " + Build.MODEL);
		sb.append("\n");
		sb.append(label_email_body_base4 + " " + Build.VERSION.SDK_INT);
		sb.append("\n\n");

		return sb.toString();
	}

	/**
	 * 1:1 문의에 쓰이는 intent 생성.
	 */
	private Intent createFeedbackIntent() {
		String mailTo = getString(R.string.label_about_help_email);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo });
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_email_subject_customer));
		intent.putExtra(Intent.EXTRA_TEXT, buildEmailBody());
		intent.setType("text/plain");

		return intent;
	}

	/**
	 * 메일을 보낼 수 있는 app이 하나 이상 있는지 체크한 뒤 문의 메일을 보낸다.
	 */
	private void sendFeedbackEmail() {
		// Example: an empty list, or only com.android.mms, shows the failure toast;
		// [com.android.mms, com.google.android.gm] launches the second package directly; any other
		// non-empty list without it opens a chooser.
		ArrayList<String> apps = queryActivityPackages(createFeedbackIntent());
		boolean activityExistent = (apps.size() == 0) ? false :
				((apps.size() == 1) && (apps.get(0).equalsIgnoreCase("com.android.mms"))) ? false : true;

		if (activityExistent == false) {
			Toast.makeText(getActivity(), R.string.fail_to_send_email, Toast.LENGTH_SHORT).show();
		} else {
			try {
				boolean gmailExist = false;
				for (String packageName : apps) {
					if (packageName.equalsIgnoreCase("com.google.android.gm")) {
						gmailExist = true;
						break;
					}
				}

				if (gmailExist) {
					// A fresh intent is built for each launch; setPackage sends it to that app
					// directly, skipping the chooser.
					Intent gmailIntent = createFeedbackIntent().setPackage("com.google.android.gm");
					startActivity(gmailIntent);
				} else {
					Intent intent = Intent.createChooser(createFeedbackIntent(), getString(R.string.email_app_select));
					startActivity(intent);
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), R.string.fail_to_send_email, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * @return app version.
	 */
	public String getAppVersion() {
		// Stays "unknown" only when the package lookup fails; versionName itself may be null if
		// the manifest declares none.
		String version = "unknown";

		try {
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);

			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Null until the folder picker has returned a result with data.
	 */
	public String[] getExpiredPaths() {
		return expiredPaths;
	}
}

/*
 * Uploads local images to Qiniu cloud storage one at a time and reports the resulting CDN Uris to
 * a listener. Callers group Uris under string flags in SimpleUploadHashMap, and the constructor
 * splits each flag's Uris into those already remote and those still to send. upload() takes one
 * pending Uri and sends it asynchronously. On success it records the remote Uri and calls itself
 * again, so uploads run strictly in sequence. When nothing is pending it reports success; a failed
 * upload ends the chain and reports failure, with waitUploadImages and uploadedImages as the state
 * every step mutates.
 */
package com.tallarel.supermarket.utils;

import android.net.Uri;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.RandomUtils;
import org.json.JSONObject;

/**
 * 上传图片到7牛，单张，多张，多场景
 */
public class UploadUtil {
    public static final String KEY_FILES = "files";
    /**
     * Selects the first folder segment of each storage key; any value other than these four maps
     * to other.
     */
    public static final int TYPE_HEAD = 0,TYPE_SERVICE = 1,TYPE_FEEDBACK = 2,TYPE_CARD = 3;

    /**
     * Prefix joined to the key the server returns to form each uploaded image's Uri; it is public
     * and mutable, so a change affects only Uris built afterwards.
     */
    public static String QiNiu = "http://cdn.example/";

    /**
     * Captured once in the constructor, so every key in one batch lands in the same date folder;
     * month is shifted from Calendar's 0-11 to 1-12.
     */
    private int year,month,day;
    private final String FROM_TAG = "a";

    /**
     * A flag is removed once its list empties, so an empty map means nothing is left to send.
     */
    private HashMap<String,ArrayList<Uri>> waitUploadImages;//等待上传
    /**
     * Holds an entry for every input flag, even an empty one; getFailedMap and the success
     * callback rely on that.
     */
    private HashMap<String,ArrayList<Uri>> uploadedImages;//已经完成上传

    private String typeStr;
    private String token;
    private UploadManager uploadManager = new UploadManager(new Configuration.Builder().useHttps(true).build());


    private OnImageUploadFinishedListener mListener;

    /**
     * A Uri whose scheme starts with http, so https too, counts as already uploaded and is passed
     * through unchanged, while anything else is queued. A flag with only remote Uris is dropped
     * from the waiting map at once, so input with no local images reports success without any
     * network call.
     */
    public UploadUtil(OnImageUploadFinishedListener mListener, SimpleUploadHashMap uploadHashMap,int type) {
        switch (type){
            case TYPE_HEAD:typeStr = "head";break;
            case TYPE_SERVICE:typeStr = "server";break;
            case TYPE_FEEDBACK:typeStr = "feedback";break;
            case TYPE_CARD:typeStr = "card";break;
            default:typeStr = "other";break;
        }
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH)+1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        this.mListener = mListener;
        this.waitUploadImages = new HashMap<>();
        this.uploadedImages = new HashMap<>();
        Iterator<HashMap.Entry<String, ArrayList<Uri>>> iterator = uploadHashMap.getHm().entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry<String, ArrayList<Uri>> entry = iterator.next();
            String flag = entry.getKey();
            waitUploadImages.put(flag, new ArrayList<Uri>());
            uploadedImages.put(flag, new ArrayList<Uri>());
            ArrayList<Uri> localUris = entry.getValue();
            for (Uri uri : localUris) {
                if (uri.getScheme().startsWith("http")) {
                    uploadedImages.get(flag).add(uri);
                } else {
                    waitUploadImages.get(flag).add(uri);
                }
            }
            if (waitUploadImages.get(flag).isEmpty()) {
                waitUploadImages.remove(flag);
            }
        }

    }

    /**
     * Builds the key as type/year/month/day/a followed by the current millis, an underscore, an
     * eight-digit random long and .jpg; for example TYPE_HEAD gives a key starting with head/.
     */
    private String getKey(){
        Calendar calendar = Calendar.getInstance();
        return String.format(Locale.CHINA,"%s/%d/%d/%d/%s%d_%d.jpg", typeStr, year, month, day, FROM_TAG, calendar.getTimeInMillis(), RandomUtils.nextLong(10000000, 99999999));
    }

    /**
     * Removes and returns the first Uri of the first non-empty list, paired with its flag, and
     * prunes lists that are or become empty. HashMap iteration serves flags in no defined order.
     * Returns null when nothing is waiting.
     */
    private AbstractMap.SimpleEntry<String, Uri> getWaitUploadNext() {
        Iterator<HashMap.Entry<String, ArrayList<Uri>>> iterator = waitUploadImages.entrySet().iterator();
        String flag;
        ArrayList<Uri> childList;
        while (iterator.hasNext()) {
            HashMap.Entry<String, ArrayList<Uri>> entry = iterator.next();
            childList = entry.getValue();
            flag = entry.getKey();
            if (!childList.isEmpty()) {
                AbstractMap.SimpleEntry<String, Uri> result = new AbstractMap.SimpleEntry<>(flag, childList.remove(0));
                if (childList.isEmpty()) {
                    iterator.remove();
                }
                return result;
            }else{
                iterator.remove();
            }
        }
        return null;
    }

    private boolean isWaitUploadImageEmpty(){
        return waitUploadImages.isEmpty();
    }

    /**
     * On success, one flag holding one Uri makes the listener get onImageUploaded(Uri), then the
     * list overload, then the map overload. One flag with more Uris gets the list and the map, and
     * several flags get only the map. Failure likewise sends the list overload before the map when
     * only one flag is involved.
     */
    private void resultUploadedImage(boolean isUploadFinished) {
        if (isUploadFinished) {
            Iterator<HashMap.Entry<String,ArrayList<Uri>>> iterator = uploadedImages.entrySet().iterator();
            if (uploadedImages.size() == 1) {
                ArrayList<Uri> childList = iterator.next().getValue();
                if (childList.size() == 1) {
                    mListener.onImageUploaded(childList.get(0));
                }
                mListener.onImageUploaded(childList);
            }
            mListener.onImageUploaded(uploadedImages);
        }else{
            HashMap<String, ArrayList<Uri>> failedMap = getFailedMap();
            if (failedMap.size() == 1) {
                mListener.onFailed(failedMap.entrySet().iterator().next().getValue());
            }
            mListener.onFailed(failedMap);
        }
    }

    /**
     * putAll copies list references, so these lists are the same objects as in uploadedImages.
     * Appending the pending local Uris gives, per flag, the Uris already uploaded followed by
     * those not sent. get never returns null because the constructor made an uploadedImages entry
     * for every flag.
     */
    private HashMap<String, ArrayList<Uri>> getFailedMap() {
        HashMap<String, ArrayList<Uri>> failedIamges = new HashMap<>();
        failedIamges.putAll(uploadedImages);
        Iterator<Map.Entry<String, ArrayList<Uri>>> iterator = waitUploadImages.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<Uri>> entry = iterator.next();
            failedIamges.get(entry.getKey()).addAll(entry.getValue());
        }
        return failedIamges;
    }


    /**
     * Fires the success callback as a side effect when nothing remains, so a caller seeing true
     * must return without uploading.
     */
    private boolean isTimeForResult(){
        if (isWaitUploadImageEmpty()) {
            resultUploadedImage(true);
            return true;
        }
        return false;
    }

    private void startUpload() {
        if (isTimeForResult()) {
            return;
        }
        upload();
    }

    /**
     * Each call sends one file, and the completion handler re-enters upload() on success, so at
     * most one request is in flight.
     */
    private void upload() {
        if (isTimeForResult()) {
            return;
        }
        AbstractMap.SimpleEntry<String, Uri> simpleEntry = getWaitUploadNext();
        final String entryKey = simpleEntry.getKey();
        final Uri entryValue = simpleEntry.getValue();
        // The file is read from the Uri's path, and each file gets a freshly generated key.
        uploadManager.put(new File(entryValue.getPath()), getKey(), token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    // Builds the CDN Uri from the key the server reports and continues with the
                    // next file.
                    uploadedImages.get(entryKey).add(Uri.parse(QiNiu+key));
                    upload();
                } else {
                    // The flag's list may have been pruned when its last Uri was taken, so it is
                    // recreated before the failed Uri is put back; getFailedMap then includes it,
                    // and no further files are tried.
                    if (!waitUploadImages.containsKey(entryKey)) {
                        waitUploadImages.put(entryKey, new ArrayList<Uri>());
                    }
                    waitUploadImages.get(entryKey).add(entryValue);
                    resultUploadedImage(false);
                }
            }
        }, null);
    }

    
	/**
	 * Main entry: builds one instance per batch and starts it at once; results arrive only through
	 * the listener.
	 */
	public static void uploadImages(OnImageUploadFinishedListener listener, SimpleUploadHashMap uploadHashMap,int type){
        UploadUtil imageUploadUtil = new UploadUtil(listener, uploadHashMap,type);
		imageUploadUtil.startUpload();
	}
	
	/**
	 * Groups all Uris under KEY_FILES, so the result map has that single flag.
	 */
	public static void uploadImages(OnImageUploadFinishedListener listener, ArrayList<Uri> localImages,int type){
		SimpleUploadHashMap hashMap = new SimpleUploadHashMap();
		hashMap.put(localImages);
		uploadImages(listener, hashMap,type);
	}
	
	/**
	 * Wraps one Uri; a single local image that uploads triggers all three onImageUploaded
	 * overloads.
	 */
	public static void uploadImage(OnImageUploadFinishedListener listener, Uri localImage,int type){
		ArrayList<Uri> arrayList = new ArrayList<Uri>();
		arrayList.add(localImage);
		uploadImages(listener, arrayList,type);
	}

    /**
     * No-op listener, so callers can override only the callbacks they need.
     */
    public static class SimpleImageUploadFinishListener implements OnImageUploadFinishedListener{

        @Override public void onImageUploaded(ArrayList<Uri> uploadedImage) {
        }

        @Override public void onImageUploaded(HashMap<String, ArrayList<Uri>> uploadedImages) {
        }

        @Override public void onImageUploaded(Uri uploadedImage) {
        }

        @Override public void onFailed(ArrayList<Uri> localImage) {

        }

        @Override public void onFailed(HashMap<String, ArrayList<Uri>> localImages) {

        }
    }

	public interface OnImageUploadFinishedListener{

		void onImageUploaded(ArrayList<Uri> uploadedImage);
		
		void onImageUploaded(HashMap<String, ArrayList<Uri>> uploadedImages);

        void onImageUploaded(Uri uploadedImage);

        void onFailed(ArrayList<Uri> localImage);

        void onFailed(HashMap<String, ArrayList<Uri>> localImages);
		
	}
	
	/**
	 * Builds the flag-to-Uris input; repeated puts under one flag append to the same list and keep
	 * duplicates.
	 */
	public static class SimpleUploadHashMap{
		private HashMap<String, ArrayList<Uri>> hm = new HashMap<String, ArrayList<Uri>>();
		
		public void put(String flag, Uri localImage){
			if (!hm.containsKey(flag)) {
				hm.put(flag, new ArrayList<Uri>());
			}
			hm.get(flag).add(localImage);
		}
		
		public void put(String flag, ArrayList<Uri> localImages){
			if (!hm.containsKey(flag)) {
				hm.put(flag, new ArrayList<Uri>());
			}
			hm.get(flag).addAll(localImages);
		}
		
		public void put(ArrayList<Uri> localImages){
			put(KEY_FILES, localImages);
		}
		
		public void put(Uri localImage){
			put(KEY_FILES, localImage);
		}

		/**
		 * Returns the live map, which the constructor reads directly.
		 */
		public HashMap<String, ArrayList<Uri>> getHm() {
			return hm;
		}
		
	}
}

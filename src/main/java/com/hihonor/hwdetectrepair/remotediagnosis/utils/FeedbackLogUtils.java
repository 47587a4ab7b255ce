/*
 * Gathers static helpers for collecting and uploading feedback logs. It resolves content, document
 * and file Uris picked by the user to file system paths through the documents contract and the
 * media store, sorts attachments into categories by file suffix, and supplies a fallback icon or a
 * rounded thumbnail for them. It keeps a '#'-separated history of uploaded logs in a text file
 * under log/hwdetectrepair. Other helpers read a timeout from JSON, check that captured or Wi-Fi
 * log archives exist, detect the repair-mode user by reflection, and map result codes into a web
 * error code. All fields are constants; the history file is the only shared thing, appended to by
 * updateLogFile on an executor and rewritten by clearUnUploadLogRecord.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.been.HistoricalLogInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * feedback log utils
 *
 */
public class FeedbackLogUtils {
    private static final String TAG = "FeedbackLogUtils";

    /**
     * State text that marks a failed upload in a history record; clearUnUploadLogRecord matches it
     * only as a whole '#'-delimited field.
     */
    private static final String FEEDBACK_LOG_FAIL = "fail";

    /**
     * User id that ActivityManager.getCurrentUser must return for isRepairMode to report true.
     */
    private static final int REPAIR_MODE_TYPE = 127;
    private static final String GET_CURRENT_USER = "getCurrentUser";
    /**
     * listFileInOrder returns an array of this length untouched, since a single file needs no
     * sorting.
     */
    private static final int ARRAY_ONE_LENGTH = 1;

    /**
     * Format of the upload time appended as the last field of each history line, precise to the
     * minute.
     */
    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";
    /**
     * Base Uri for public downloads; getPath appends the numeric document id to it before reading
     * the _data column.
     */
    private static final String CONTENT_URI = "content://downloads/public_downloads";
    private static final String IDIS = "_id=?";

    public static final String SELECTED_APP_PACKAGE = "select_app_package";
    /**
     * File category codes returned by getContentType and turned into icons by getDefaultBitmapId;
     * only the image and video codes are public, and 0 marks a null or empty name.
     */
    public static final int TYPE_IMG = 1;
    public static final int TYPE_VIDEO = 2;
    private static final int TYPE_AUDIO = 3;
    private static final int TYPE_TEXT = 4;
    private static final int TYPE_ZIP = 5;
    private static final int TYPE_ILLEGAL = 0;
    private static final int TYPE_OTHERS = 6;
    /**
     * Corner radius, in pixels on both axes, of the rounded rectangle used as the mask in
     * getRoundedBitmap.
     */
    private static final int RADIUS_OF_IMAGE = 10;

    /** Hiview return error number range and error code judgement value */
    private static final int HI_VIEW_ERROR_CODE_MIN = -10;
    /**
     * Upper end of the inclusive range [-10, 1] of result codes transitionWebCode keeps; anything
     * outside becomes the unknown code -1.
     */
    private static final int HI_VIEW_ERROR_CODE_MAX = 1;

    /**
     * 未知错误错误码
     */
    private static final int HI_VIEW_ERROR_CODE_UNKNOWN = -1;

    /**
     * Value getColumnIndex returns when the requested column is absent from the cursor.
     */
    private static final int NULL_INDEX = -1;

    /**
     * type = -1 get errorcode denotes get errorcode of the type after break point
     */
    private static final int TYPE_AFTER = -1;

    /**
     * type = 1 get errocode denotes get errorcode of the type before break point
     */
    private static final int TYPE_BEFORE = 1;

    /**
     * type = 0 get errorcode denotes get errorcode of the type same time break point
     */
    private static final int TYPE_SAME_TIME = 0;
    /**
     * Bundle key that isIntentContainsKey requires together with "OPEN" and "transactionid".
     */
    private static final String KEY_JSON = "JSON";
    private static final String COLON = ":";

    /**
     * Wi-Fi auto log directory; it ends with a slash so hasWifiAutoLogs can append a bare relative
     * name.
     */
    private static final String UPLOAD_FILE_PATH_WIFI = "/data/log/remote_debug/wifiauto/";
    private static final String TIMEOUT_STRING = "timeout";
    /**
     * Target of writeFile, which replaces the file's whole content on each call.
     */
    private static final String USER_REMARK_FILE = "data/log/note.txt";
    private static final String ANDROID_APP_ACTIVITY_MANAGER = "android.app.ActivityManager";

    /**
     * Document provider authorities getPath branches on; each needs a different way to turn the
     * document id into a path.
     */
    private static final String EXTERNAL_MEDIA = "com.android.providers.media.documents";
    private static final String EXTERNAL_STORAGE = "com.android.externalstorage.documents";
    private static final String EXTERNAL_DOWNLOADS = "com.android.providers.downloads.documents";

    private static final String AUDIO = "audio";
    private static final String IMAGE = "image";
    private static final String VIDEO = "video";
    private static final String EXTERNAL = "external";
    private static final String CONTENT = "content";
    private static final String FILE = "file";
    private static final String DATA = "_data";
    private static final String PRIMARY = "primary";
    private static final String SLASH = "/";
    private static final String STRING_EMPTY = "";

    // 腾讯文件管理插件的名称
    private static final String QQ_MEDIA_DOCUMENTS = "com.tencent.mtt.fileprovider";

    // 腾讯文件管理插件的私有路径的前缀, 使用"/QQBrowser"作为判断条件
    private static final String QQ_BROWSER_PREFIX = "/QQBrowser";

    /**
     * Suffix appended to a column name to build a single-argument selection such as "_data=?".
     */
    private static final String IS = "=?";

    /**
     * History file name, always used under USER_HISTORICAL_LOG_DIR by both updateLogFile and
     * clearUnUploadLogRecord.
     */
    private static final String USER_HISTORICAL_LOG_FILE = "historicallogfile.txt";
    private static final String USER_HISTORICAL_LOG_DIR = "log/hwdetectrepair/";

    /**
     * Field separator of history lines, which hold name, size, state and upload time in that
     * order.
     */
    private static final String REAGEX_SPLIT = "#";

    // UTF-8编码方式
    private static final String UTF_8_CODE = "utf-8";

    /**
     * transition webcode base by webstack
     */
    private static final int TRANSITION_TYPE_BASE = 10;

    /**
     * transition code by webstack
     */
    private static final int TRANSITION_CODE_BASE = 99;

    /**
     * Fallback returned by getTimeOut when the input is flagged as null or the JSON cannot be
     * parsed.
     */
    private static final int DEFAULT_TIME_OUT = 360;

    /**
     * Private constructor: the class only offers static methods.
     */
    private FeedbackLogUtils() {
    }

    /**
     * Check device entry repair mode.
     *
     * @return true when the current user is the repair mode user
     */
    public static boolean isRepairMode() {
        try {
            // getCurrentUser is static, so the object passed as receiver to invoke is ignored;
            // every reflection failure is logged and the method falls through to false.
            Method method = Class.forName(ANDROID_APP_ACTIVITY_MANAGER)
                    .getDeclaredMethod(GET_CURRENT_USER);
            int currentUser = (int) method.invoke(method);
            if (currentUser == REPAIR_MODE_TYPE) {
                return true;
            }
        } catch (ClassNotFoundException classNotFoundError) {
            Log.e(TAG, "class not find");
        } catch (NoSuchMethodException methodError) {
            Log.e(TAG, "no such method exception");
        } catch (IllegalAccessException accessError) {
            Log.e(TAG, "illeagl access exception");
        } catch (InvocationTargetException invocationError) {
            Log.e(TAG, "invocation target exception");
        }
        return false;
    }

    /**
     * write file operation
     *
     * @param fileContent file content string
     */
    public static void writeFile(@NonNull String fileContent) {
        File file = new File(USER_REMARK_FILE);
        FileOutputStream out = null;
        OutputStreamWriter outWriter = null;
        BufferedWriter bufWriter = null;
        try {
            // FileOutputStream opened without append truncates the file, so each call replaces the
            // previous note; the text is encoded as UTF-8.
            out = new FileOutputStream(file);
            outWriter = new OutputStreamWriter(out, UTF_8_CODE);
            bufWriter = new BufferedWriter(outWriter);
            bufWriter.write(fileContent);
            bufWriter.flush();
        } catch (FileNotFoundException fileError) {
            Log.e(TAG, "WriteFile No such file, please check!");
        } catch (IOException eIo) {
            Log.e(TAG, "WriteFile IOException");
        } finally {
            // Closing runs in finally, outermost wrapper first, so the buffered writer can flush
            // into streams that are still open.
            FileUtils.closeFileStreamNotThrow(bufWriter);
            FileUtils.closeFileStreamNotThrow(outWriter);
            FileUtils.closeFileStreamNotThrow(out);
        }
    }

    /**
     * get content uri of different types
     *
     * @param type content type
     * @return Uri of content type
     */
    public static Uri getContainUri(String type) {
        // Stays null for any type other than image, video or audio; getPath checks for null before
        // querying.
        Uri contentUri = null;
        switch (type) {
            case IMAGE:
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case VIDEO:
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case AUDIO:
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                Log.e(TAG, "not type");
                break;
        }
        return contentUri;
    }

    /**
     * get time out from json
     *
     * @param jsonData json data string
     * @return parse time out data or default 360s
     */
    public static int getTimeOut(String jsonData) {
        // Input that NullUtil flags as null skips parsing and yields the default.
        if (NullUtil.isNull(jsonData)) {
            return DEFAULT_TIME_OUT;
        }
        JSONObject jsonObject;
        int timeOut = DEFAULT_TIME_OUT;
        try {
            jsonObject = new JSONObject(jsonData);
            // optInt gives 0 when the "timeout" key is missing or not numeric, so the 360 default
            // only survives null input or malformed JSON.
            timeOut = jsonObject.optInt(TIMEOUT_STRING);
        } catch (JSONException jsonExp) {
            Log.e(TAG, "JSON EXCEPTION");
        }
        return timeOut;
    }

    /**
     * check has captlog
     *
     * @param path file path
     * @param remoteCaptLogPath capt log path
     * @return true when capt log has constained
     */
    public static boolean hasCaptLogs(String path, String remoteCaptLogPath) {
        if (NullUtil.isNull(path) || NullUtil.isNull(remoteCaptLogPath)) {
            return false;
        }
        // The two parts are joined with no separator, so remoteCaptLogPath must begin with a slash
        // or path must end with one.
        return ZipFileUtil.checkExist(path + remoteCaptLogPath);
    }

    /**
     * check has wAutoLogPath
     *
     * @param wAutoLogPath auto log path
     * @return true when auto log has constained
     */
    public static boolean hasWifiAutoLogs(String wAutoLogPath) {
        if (NullUtil.isNull(wAutoLogPath)) {
            return false;
        }
        return ZipFileUtil.checkExist(UPLOAD_FILE_PATH_WIFI + wAutoLogPath);
    }

    /**
     * get rounded bitmap
     *
     * @param oneBitmap bitmap
     * @return Optional<Bitmap> round bitmap
     */
    public static Optional<Bitmap> getRoundedBitmap(Bitmap oneBitmap) {
        if (oneBitmap != null) {
            // A fresh ARGB_8888 bitmap of the same size is used so the corners outside the rounded
            // mask stay transparent.
            Bitmap bitmap = Bitmap.createBitmap(oneBitmap.getWidth(), oneBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, oneBitmap.getWidth(), oneBitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // The rounded rectangle is drawn first as an opaque mask; SRC_IN then keeps source
            // pixels only where the mask has alpha, clipping the corners.
            canvas.drawRoundRect(rectF, RADIUS_OF_IMAGE, RADIUS_OF_IMAGE, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Source and destination rects are both the full bitmap, so the image is copied 1:1
            // with no scaling.
            canvas.drawBitmap(oneBitmap, rect, rect, paint);
            return Optional.ofNullable(bitmap);
        }
        return Optional.empty();
    }

    /**
     * select log to db
     *
     * @param context context
     * @param oneExternalUri pathUri
     * @param isVidio isVidio
     * @return dbId
     */
    public static long getDbId(Context context, String oneExternalUri, boolean isVidio) {
        // Stays 0 when no media row matches or the query throws IllegalArgumentException, so 0
        // means not found.
        long result = 0L;
        Cursor mediaCursor = null;
        Uri baseUri;
        if (isVidio) {
            baseUri = MediaStore.Video.Media.getContentUri(EXTERNAL);
        } else {
            baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        String[] selectionArgs = new String[] {oneExternalUri};
        String[] projection = new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        try {
            // 根据前面的Uri查询出对应的ID，没有则默认为0
            mediaCursor = context.getContentResolver().query(
                    baseUri, projection, MediaStore.MediaColumns.DATA + IS, selectionArgs, null);
            if (mediaCursor != null && mediaCursor.moveToNext()) {
                // _ID is the first projection column, which is why getLong(0) reads the id; only
                // the first matching row is used.
                result = mediaCursor.getLong(0);
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.e(TAG, "Illegal Argument error happens.");
        } finally {
            if (mediaCursor != null) {
                mediaCursor.close();
            }
        }
        return result;
    }

    /**
     * get online file real path
     *
     * @param context context
     * @param uri uri
     * @return file real path
     */
    public static String getPath(Context context, Uri uri) {
        // Document Uris are resolved per provider authority, other content Uris by path text or a
        // query, file Uris directly; anything else yields "".
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (EXTERNAL_STORAGE.equals(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Example: document id "primary:DCIM/a.jpg" splits into "primary" and
                // "DCIM/a.jpg", giving the external storage root plus "/DCIM/a.jpg". Ids without a
                // colon return "", and volumes other than primary fall through to the final "".
                String[] split = docId.split(COLON);
                if (split.length <= 1) {
                    return STRING_EMPTY;
                }
                String type = split[0];
                if (PRIMARY.equals(type)) {
                    return Environment.getExternalStorageDirectory().getPath() + SLASH + split[1];
                }
            } else if (EXTERNAL_DOWNLOADS.equals(uri.getAuthority())) {
                Log.i(TAG, "uri.getAuthority is com.android.providers.downloads.documents");
                // The downloads document id is parsed as a number and appended to the public
                // downloads Uri, whose _data column holds the path.
                String id = DocumentsContract.getDocumentId(uri);
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse(CONTENT_URI), ParseUtils.longValueOf(id));
                return getDataColumn(context, contentUri, null, null);
            } else if (EXTERNAL_MEDIA.equals(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Example: "image:42" gives type "image", so the Images Uri is queried with
                // "_id=?" and "42"; a type that getContainUri does not map leads to the final "".
                String[] split = docId.split(COLON);
                String type = split[0];
                Uri contentUri = getContainUri(type);
                String selection = MediaStore.MediaColumns._ID + IS;
                String[] selectionArgs = new String[] {split[1]};
                if (contentUri != null) {
                    return getDataColumn(context, contentUri, selection, selectionArgs);
                }
            } else {
                Log.e(TAG, "getAuthority is invalid.");
            }
        } else if (CONTENT.equals(uri.getScheme())) {
            Log.i(TAG, "uri.getScheme is content");
            String uriString = uri.toString();
            String sdPath = Environment.getExternalStorageDirectory().getPath();
            // When the Uri text already embeds the external storage path, the piece after it is
            // joined back onto that path, so no query is needed.
            if (uriString.contains(sdPath)) {
                String[] pathArray = uriString.split(sdPath);
                if (pathArray.length > 1) {
                    return sdPath + pathArray[1];
                }
            }
            // The file-manager plugin's authority gets its own mapping; any other content Uri
            // falls back to reading the _data column.
            if (isQqMediaDocuments(uri)) {
                return getFilePathInQqMedia(uri);
            }
            return getDataColumn(context, uri, null, null);
        } else if (FILE.equals(uri.getScheme())) {
            // A file Uri's path is already a file system path.
            return uri.getPath();
        }
        return STRING_EMPTY;
    }

    private static boolean isQqMediaDocuments(Uri uri) {
        return QQ_MEDIA_DOCUMENTS.equals(uri.getAuthority());
    }

    /**
     * 腾讯文件管理插件的Uri转换为真正的File，比较特殊的是私有路径的开头不是/data，
     * 所以，这里要去掉路径前缀的"/QQBrowser"
     *
     * @param uri 腾讯文件管理器的Uri
     * @return 真正的文件路径
     */
    private static String getFilePathInQqMedia(Uri uri) {
        String privatePrefix = QQ_BROWSER_PREFIX;
        if (uri.getPath() == null || uri.getPath().isEmpty()) {
            return STRING_EMPTY;
        }
        if (privatePrefix.length() > uri.getPath().length()) {
            return STRING_EMPTY;
        }
        // The length of "/QQBrowser" is dropped from the front and the rest resolved under
        // external storage, e.g. "/QQBrowser/Download/a.txt" becomes the storage root plus
        // "/Download/a.txt"; a file that does not exist gives "".
        File sdDir = Environment.getExternalStorageDirectory();
        File file = new File(sdDir, uri.getPath().substring(privatePrefix.length()));
        if (file.exists()) {
            return file.toString();
        }
        return STRING_EMPTY;
    }

    /**
     * Reads the _data column of the first row that matches the selection; returns "" when context
     * is null, no row matches, the column is absent, or a logged IllegalStateException occurs, and
     * the cursor is closed in every case.
     */
    private static String getDataColumn(Context context,
                                        Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String pathName = "";
        String column = DATA;
        String[] projection = {column};
        if (context == null) {
            return STRING_EMPTY;
        }
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(column);
                if (columnIndex != NULL_INDEX) {
                    pathName = cursor.getString(columnIndex);
                }
            }
        } catch (IllegalStateException illegalStateException) {
            Log.e(TAG, "query exception while getDataColumn");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pathName;
    }

    /**
     * get content type of file
     *
     * @param context context
     * @param fileName file nsme
     * @return file media type
     */
    public static int getContentType(Context context, String fileName) {
        if (null == fileName || fileName.isEmpty()) {
            return TYPE_ILLEGAL;
        }
        // Suffix lists come from resource arrays and are checked in a fixed order, image, video,
        // audio, text, archive, so a name matching several lists gets the first category and one
        // matching none is TYPE_OTHERS.
        String[] imgTypes = context.getResources().getStringArray(R.array.content_type_img);
        String[] videoTypes = context.getResources().getStringArray(R.array.content_type_video);
        String[] musicTypes = context.getResources().getStringArray(R.array.content_type_audio);
        String[] textTypes = context.getResources().getStringArray(R.array.content_type_text);
        String[] rarTypes = context.getResources().getStringArray(R.array.content_type_zip);
        if (isContainTypes(imgTypes, fileName)) {
            return TYPE_IMG;
        } else if (isContainTypes(videoTypes, fileName)) {
            return TYPE_VIDEO;
        } else if (isContainTypes(musicTypes, fileName)) {
            return TYPE_AUDIO;
        } else if (isContainTypes(textTypes, fileName)) {
            return TYPE_TEXT;
        } else if (isContainTypes(rarTypes, fileName)) {
            return TYPE_ZIP;
        } else {
            return TYPE_OTHERS;
        }
    }

    /**
     * Matches with case-sensitive endsWith against the raw file name; a list that NullUtil flags
     * as null counts as no match.
     */
    private static boolean isContainTypes(String[] typeList, String fileName) {
        if (NullUtil.isNull(typeList)) {
            Log.e(TAG, "types is null");
            return false;
        }
        for (String type : typeList) {
            if (fileName.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * default file type bitmap
     *
     * @param context context
     * @param bitmap bitmap
     * @param typeImg type id
     * @return bitmap
     */
    public static Bitmap getDefaultBitmapId(Context context, Bitmap bitmap, int typeImg) {
        // A placeholder icon is decoded only when no bitmap was given and a context exists;
        // otherwise the input is returned as is, which is null when both are missing.
        if (bitmap == null && context != null) {
            int id;
            switch (typeImg) {
                case TYPE_IMG:  // 图片类型
                    id = R.drawable.rd_ic_type_image;
                    break;
                case TYPE_VIDEO:  // 视频类型
                    id = R.drawable.rd_ic_type_video;
                    break;
                case TYPE_AUDIO:    // 音乐类型
                    id = R.drawable.music;
                    break;
                case TYPE_TEXT:    // 文本类型
                    id = R.drawable.text;
                    break;
                case TYPE_ZIP:    // 压缩包类型
                    id = R.drawable.rar;
                    break;
                // Any code outside the known ones, including TYPE_ILLEGAL, falls to the generic
                // icon.
                case TYPE_OTHERS:    // none no type
                default:
                    id = R.drawable.others;
                    break;
            }
            return BitmapFactory.decodeResource(context.getResources(), id);
        }
        return bitmap;
    }

    /**
     * listFileInOrder
     *
     * @param files files
     * @return arrayFiles
     */
    public static File[] listFileInOrder(File[] files) {
        // null and single-element arrays are returned at once; the others, empty ones included,
        // are sorted in place and the same array is returned.
        if (files == null || files.length == ARRAY_ONE_LENGTH) {
            return files;
        }
        // 按文件最后修改时间进行排序
        Arrays.sort(files, (file1, file2) -> {
            // Sorts newest first: a positive difference means file1 is newer, so it goes before
            // file2; returning signs rather than casting the long difference to int keeps large
            // gaps correct.
            long diffResult = file1.lastModified() - file2.lastModified();
            if (diffResult > 0) {
                return -1;
            } else if (diffResult == 0) {
                return 0;
            }
            return 1;
        });
        return files;
    }

    /**
     * updateLogFile
     *
     * @param selectInfos selectInfos
     * @param executorService executorService
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void updateLogFile(List<HistoricalLogInfo> selectInfos, ExecutorService executorService) {
        if (selectInfos == null || executorService == null) {
            return;
        }
        // The whole loop runs on the executor, so the method returns before any line is written.
        executorService.execute(() -> {
            for (HistoricalLogInfo oneHistoricalInfo : selectInfos) {
                // Records without a file name are skipped and leave no line.
                if (TextUtils.isEmpty(oneHistoricalInfo.getFileName())) {
                    continue;
                }

                DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(DATE_PATTERN);
                LocalDateTime localDateTime = LocalDateTime.now();
                // The time is taken per record, so records of one batch can differ by a minute.
                String uploadDate = dateTimeFormatter.format(localDateTime);

                // Builds a line such as name#size#state#time; the state field is what
                // clearUnUploadLogRecord compares against "fail".
                String lineStr = oneHistoricalInfo.getFileName() + REAGEX_SPLIT
                        + oneHistoricalInfo.getSize() + REAGEX_SPLIT + oneHistoricalInfo.getState()
                        + REAGEX_SPLIT + uploadDate;
                // The directory is created before each write so writeLineFile always has a parent
                // to write into.
                ZipFileUtil.createDirIfNotExist(USER_HISTORICAL_LOG_DIR);
                ZipFileUtil.writeLineFile(USER_HISTORICAL_LOG_DIR + USER_HISTORICAL_LOG_FILE, lineStr);
            }
            Log.i(TAG, "update restlog state in file done ");
        });
    }

    /**
     * clearUnUploadLogRecord
     */
    public static void clearUnUploadLogRecord() {
        // The lines are read from the directory-qualified path, the same path updateLogFile
        // writes to.
        List<String> fileDataStr = ZipFileUtil.readLineFile(USER_HISTORICAL_LOG_DIR + USER_HISTORICAL_LOG_FILE);
        // The lines are held in memory before the file is deleted, and only those without a
        // "#fail#" field are written back, so failed-upload records are dropped and the rest keep
        // their order.
        ZipFileUtil.deleteFile(USER_HISTORICAL_LOG_DIR + USER_HISTORICAL_LOG_FILE);
        for (String tmpStr : fileDataStr) {
            if (!tmpStr.contains(REAGEX_SPLIT + FeedbackLogUtils.FEEDBACK_LOG_FAIL + REAGEX_SPLIT)) {
                Log.i(TAG, "remove the un-upload log record while offline");
                ZipFileUtil.writeLineFile(USER_HISTORICAL_LOG_DIR + USER_HISTORICAL_LOG_FILE, tmpStr);
            }
        }
    }

    /**
     * isIntentContainsKey
     *
     * @param bundleExtras bundleExtras
     * @return true contain
     */
    public static boolean isIntentContainsKey(Bundle bundleExtras) {
        boolean flag = false;
        if (bundleExtras == null) {
            return false;
        }
        // All three keys must be present; a null bundle or any missing key gives false.
        if (bundleExtras.containsKey("OPEN")
                && bundleExtras.containsKey("transactionid")
                && bundleExtras.containsKey(KEY_JSON)) {
            flag = true;
        }
        return flag;
    }

    /**
     * transitionWebCode
     *
     * @param success success
     * @param webCode webCode
     * @return int webCode
     */
    public static int transitionWebCode(int success, int webCode) {
        // get the error code from the success
        int errorCode = success;
        // Results outside [-10, 1] are first folded to -1.
        if (success < HI_VIEW_ERROR_CODE_MIN || success > HI_VIEW_ERROR_CODE_MAX) {
            errorCode = HI_VIEW_ERROR_CODE_UNKNOWN;
        }
        // Negative codes map into a band set by webCode: success -3 with webCode 2 gives 99 + 20 +
        // 3 = 122, and an out-of-range success gives 99 + 20 + 1 = 120, while 0 and 1 pass through
        // unchanged.
        if (errorCode < 0) {
            errorCode = TRANSITION_CODE_BASE + webCode * TRANSITION_TYPE_BASE - errorCode;
        }
        return errorCode;
    }
}

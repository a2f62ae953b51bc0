/*
 * Lets the user add text to a screen recording or screenshot, passed by file path in the launching
 * Intent, and publish it, then shows a completion screen that closes itself. onCreate reads the
 * "type", "path" and "thum" extras and sets up the editor, onResume loads the preview bitmap, and
 * onClick hands the upload to a ThreadManager worker, reusing that bitmap as the video thumbnail.
 * A successful image post switches to the completion layout via pushOver, whose countdown the
 * handler drives; type "pushOver" shows that layout at once. The overridden finish asks for
 * confirmation, so code that must close without asking calls super.finish directly.
 */
package com.pelvevo.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevo.sdk.JavaScript;
import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.UserInfo;
import com.pelvevo.sdk.core.service;
import com.pelvevo.sdk.utils.ThreadManager;
import com.pelvevo.sdk.view.MyAlert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishInfo extends Activity implements View.OnClickListener {
    public static final String TAG = "PublishInfo";
    public static final String TYPE_PUSH_OVER = "pushOver";
    public static final String TYPE_PUSH_VIDEO = "video";
    public static final String TYPE_PUSH_IMAGE = "image";
    public static final int IS_SDK = 0;
    private static final int CLOSE_TIME = 1;
    private EditText content;
    private View back;
    private TextView timeClose;
    private View jumpApp;
    /**
     * Drawable resource ids looked up by name in onCreate; the submit button switches between them
     * as the text field empties or fills.
     */
    private int grayBackground;
    private int greenBackground;
    private TextView sub;
    private TextView titleCont;
    /**
     * File path of the recording or screenshot from the launching Intent, used both for the
     * preview and for the upload.
     */
    private String path;
    /**
     * Holds the key returned by the most recent successful upload, written from the worker thread.
     */
    private String key;
    private String thum;
    private ImageView icon;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending countdown message so the handler does not update timeClose or close the
        // screen after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    // Counts down once per second and closes the screen after the countdown runs out
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case CLOSE_TIME:
                    timeClose.setText(msg.arg1+"S");
                    // Starting from arg1 = 5 the label shows 5S, 4S, 3S, 2S, 1S, 0S and then -1S,
                    // at which point the screen closes, about six seconds in all; super.finish
                    // skips the confirmation dialog.
                    if(msg.arg1<0){
                        PublishInfo.super.finish();
                    }else{
                        msg.arg1--;
                        // Message.obtain copies the already decremented message, because the
                        // message being dispatched is recycled by the looper after this call and
                        // cannot be queued again.
                        handler.sendMessageDelayed(Message.obtain(msg),1000);
                    }
                    break;
            }
        }
    };
    /**
     * The "type" extra; selects the title, the preview source and which upload branch onClick
     * runs.
     */
    private String type;
    private View iconCent;
    /**
     * Preview frame set in onResume; the video branch of onClick compresses it as the thumbnail.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts, drawables and view ids are resolved by name at run time instead of through R
        // constants; getIdentifier returns 0 for a name it cannot find.
        setContentView(getResources().getIdentifier("net1798_push_info","layout",getPackageName()));
        grayBackground = getResources().getIdentifier("net1798_999999_1234_100_1_", "drawable", getPackageName());
        greenBackground =  getResources().getIdentifier("net1798_66ac33_1234_100_1_", "drawable", getPackageName());
        back = findViewById(getResources().getIdentifier("net1798_float_setting_title_back","id",getPackageName()));
        titleCont = findViewById(getResources().getIdentifier("net1798_float_setting_title_cont","id",getPackageName()));
        content = findViewById(getResources().getIdentifier("net1798_push_info_content","id",getPackageName()));
        icon = findViewById(getResources().getIdentifier("net1798_push_info_icon","id",getPackageName()));
        sub = findViewById(getResources().getIdentifier("net1798_float_setting_title_btn","id",getPackageName()));
        iconCent = findViewById(getResources().getIdentifier("net1798_push_info_cent","id",getPackageName()));
        Intent getIntent = getIntent();
        type = getIntent.getStringExtra("type");
        path = getIntent.getStringExtra("path");
        thum = getIntent.getStringExtra("thum");
        sub.setOnClickListener(this);
        back.setOnClickListener(this);
        if(TYPE_PUSH_VIDEO.equals(type)){
            titleCont.setText("分享录屏");
        }else if(TYPE_PUSH_IMAGE.equals(type)){
            titleCont.setText("分享截屏");
        }else if(TYPE_PUSH_OVER.equals(type)){
            pushOver();
            // Returns before the preview sizing and the text watcher, since the completion layout
            // has no content field or preview.
            return;
        }
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        ViewGroup.LayoutParams params = iconCent.getLayoutParams();
        Point point = new Point();
        // API 17 and later report the full display size including system decorations; older
        // versions fall back to getRectSize, which gives the area available to the app.
        if(Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(point);
        } else {
            Rect rect = new Rect();
            display.getRectSize(rect);
            point.x = rect.width();
            point.y = rect.height();
        }
        // The preview container is half the display in each dimension, for example a 1080x1920
        // display gives 540x960.
        params.height = (int) (point.y*0.5);
        params.width = (int) (point.x*0.5);
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only emptiness is checked here; onClick repeats the length check because the
                // button can be tapped before any text change has run this watcher.
                if(s.length() == 0){
                    sub.setBackgroundResource(grayBackground);
                    sub.setTextColor(0xff999999);
                    sub.setClickable(false);
                }else{
                    sub.setBackgroundResource(greenBackground);
                    sub.setTextColor(0xff66ac33);
                    sub.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the preview is decoded again each time the screen returns to
        // the foreground; a null video frame also means the video branch later uploads no
        // thumbnail.
        if(TYPE_PUSH_VIDEO.equals(type)){
            bitmap = getVideo(path);
            icon.setImageBitmap(bitmap);
            if(bitmap==null){
                JavaScript.get().Toast("录制出错,请检查游戏权限设置");
            }
        }else if(TYPE_PUSH_IMAGE.equals(type)){
            // decodeFile returns null for an unreadable file, which leaves the preview empty
            // without any message.
            bitmap = BitmapFactory.decodeFile(path);
            icon.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns the frame chosen by getFrameAtTime(), or null when setDataSource rejects the path.
     */
    private Bitmap getVideo(String path){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            Bitmap bitmap = media.getFrameAtTime();
            media.release();
            return bitmap;
        } catch (IllegalArgumentException | IOException e) {
            try {
                // The retriever is released on the failure path too; an exception from release
                // itself is ignored.
                media.release();
            } catch (IOException e1) {
            }
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if(v==sub){
            final String text = content.getText().toString();
            if(text.length()==0){
                JavaScript.get().Toast("发布内容不能为空");
                return;
            }
            JavaScript.get().Toast("发布中");
            // Disabled for the whole upload so a second tap cannot start a duplicate publish; it
            // is re-enabled only when the image upload fails.
            sub.setClickable(false);
            if(TYPE_PUSH_VIDEO.equals(type)){
                // Network calls run on a ThreadManager worker rather than the UI thread.
                ThreadManager.init().exe(new Runnable() {
                    @Override
                    public void run() {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Uses the preview frame decoded in onResume as the thumbnail, at JPEG
                        // quality 100; with no frame there is no thumbnail to upload.
                        if(bitmap!=null) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] bytes = baos.toByteArray();
                        // With no preview frame the key is empty and no image upload is attempted,
                        // which leads to the thumbnail error below.
                        String key = bitmap==null ? "" : service.pthis.UpFileToImage(bytes);
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The screen closes before the video itself is uploaded, without the
                        // confirmation dialog and without the completion layout; the video upload
                        // continues from this worker thread.
                        PublishInfo.super.finish();
                        if(!TextUtils.isEmpty(key)){
                            PublishInfo.this.key = key;
                            if(service.pthis!=null){
                                // The thumbnail key is passed together with the video path and the
                                // text; the video upload is skipped if service.pthis is null at
                                // this point.
                                service.pthis.UpFileToVideo(path,PublishInfo.this.key,text,"3");
                            }
                        }else{
                          JavaScript.get().Toast("缩略图上传错误");
                        }
                    }
                });
            }else{
                ThreadManager.init().exe(new Runnable() {
                    @Override
                    public void run() {
                        // On an empty key the error is shown and the submit button enabled again.
                        String key = service.pthis.UpFileToImage(path);
                        if(!TextUtils.isEmpty(key)){
                            Map<String,String> map = new HashMap<>();
                            PublishInfo.this.key = key;
                            // Only the image type fills the map; any other non-null type posts a
                            // list holding one empty object.
                            switch (type){
                                case TYPE_PUSH_IMAGE:
                                    map.put("attach_url",PublishInfo.this.key);
                                    map.put("thum",PublishInfo.this.key);
                                    map.put("attach_type","1");
                                    break;
                            }
                            List<Map<String,String>> list = new ArrayList<>();
                            list.add(map);
                            // The attachment becomes a one-element JSON array whose object holds
                            // attach_url, thum and attach_type, with both URL fields set to the
                            // upload key.
                            JSONArray array = new JSONArray(list);
                            String jsonStr = array.toString();
                            // The user text and the attachment JSON go through Uri.encode so
                            // characters such as & and = cannot split the form fields.
                            String http = JavaScript.get().DT_Post("dynamic_public", String.format("user_id=%s&account=%s&dynamic=%s&attachment=%s&from_device=%s&game_host=%s&game_type=%s&video_type=%s", UserInfo.USERID,UserInfo.USER, Uri.encode(text), Uri.encode(jsonStr), Build.MODEL, Sdk.app_id, 2,"mp4"));
                            try {
                                final JSONObject obj = new JSONObject(http);
                                // An errno of 0 means success; pushOver changes the layout, so it
                                // must run on the UI thread.
                                if(obj.getInt("errno") == 0){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pushOver();
                                        }
                                    });
                                }else{
                                    JavaScript.get().Toast(obj.getString("message"));
                                }
                            } catch (JSONException e) {
                                JavaScript.get().Toast("发布失败");
                            }
                        }else{
                            JavaScript.get().Toast("图片上传错误");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sub.setClickable(true);
                                }
                            });
                        }
                    }
                });
            }
        }else if(v==jumpApp){
            // A non-empty tag on the jump view makes the tap do nothing; the cast assumes any tag
            // set there is a CharSequence.
            if(!TextUtils.isEmpty((CharSequence) jumpApp.getTag())){
              return;
            }
            // Sends a broadcast whose action is this string, then closes without the dialog.
            sendBroadcast(new Intent("com.pelvevo.q5w.app.main.MainActivity"));
            super.finish();
        }else if(v==back){
            // During the completion countdown back closes immediately; otherwise it goes through
            // the confirming finish.
            if(handler.hasMessages(CLOSE_TIME)){
                super.finish();
            }else{
                finish();
            }
        }
    }

    private void pushOver() {
        // Replaces the whole layout, so back must be looked up and bound again; the earlier back
        // view is no longer on screen.
        setContentView(getResources().getIdentifier("net1798_push_over","layout",getPackageName()));
        timeClose = findViewById(getResources().getIdentifier("net1798_push_over_time","id",getPackageName()));
        back = findViewById(getResources().getIdentifier("net1798_float_setting_title_back","id",getPackageName()));
        jumpApp = findViewById(getResources().getIdentifier("net1798_push_over_jump_app","id",getPackageName()));
        back.setOnClickListener(this);
        jumpApp.setOnClickListener(this);
        // Starts the countdown at 5 with an immediate first message.
        handler.sendMessage(handler.obtainMessage(CLOSE_TIME, 5, 0));
    }

    @Override
    public void finish() {
        // Only shows a dialog: the first button's listener does nothing, and the activity closes
        // only through the second one, which calls super.finish directly.
        MyAlert.init(this, "net1798_alert_negative", "取消分享将无法向'朝臣们'展现\n'陛下'的个人风采喔！", "朕点错了", "确认退朝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishInfo.super.finish();
            }
        });
    }
}

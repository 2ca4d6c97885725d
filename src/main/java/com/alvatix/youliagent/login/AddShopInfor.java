/*
 * Registers a new shop: the screen collects name, type, area, address, average fee, opening hours
 * and photos, checks them, then uploads everything in one multipart POST. Shop types are fetched
 * at startup through an encrypted async request and feed the type wheel. Each photo slot opens a
 * bottom popup for camera or gallery, and the click handler first sets photoType, index and
 * cardType, which onActivityResult later reads to route the image path into list (storefront),
 * list1 (licence) or list2 (ID card). On submit, a background Runnable builds the encrypted form
 * and posts the files, then hands the raw reply to a main-thread Handler that decrypts it and
 * finishes with RESULT_OK when status is 0.
 */
package com.alvatix.youliagent.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.gridview.MyGridView;
import com.alvatix.selectarealib.SelectAreaWheelPopW;
import com.alvatix.selectarealib.SelectAreaWheelPopWOnClick;
import com.alvatix.selecttimelib.SelectTimeWheelPopW;
import com.alvatix.selecttimelib.SelectTimeWheelPopWOnClick;
import com.alvatix.selecttimelib.SelectWheelPopW;
import com.alvatix.selecttimelib.SelectWheelPopWOnClick;
import com.alvatix.youliagent.R;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.alvatix.youliagent.bean.ShopTypeBean;
import com.alvatix.youliagent.info.EditUserName;
import com.alvatix.youliagent.utils.AESUtil;
import com.alvatix.youliagent.utils.DateUtils;
import com.alvatix.youliagent.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AddShopInfor extends HY_BaseEasyActivity {

    /**
     * Sets the shared activity reference and the layout id in the constructor, so both are in
     * place before any lifecycle callback runs.
     */
    public AddShopInfor(){
        activity = this;
        HY_R_layout_id = R.layout.add_shopinfor;
    }

    /**
     * These views are filled by xUtils view injection from the add_shopinfor layout ids and are
     * usable only after injection has run.
     */
    @ViewInject(R.id.tv_name)
    TextView tv_name;

    @ViewInject(R.id.tv_type)
    TextView tv_type;

    @ViewInject(R.id.gv_photo)
    MyGridView gv_photo;

    @ViewInject(R.id.iv_logo)
    ImageView iv_logo;

    @ViewInject(R.id.iv_logo2)
    ImageView iv_logo2;

    @ViewInject(R.id.iv_logo3)
    ImageView iv_logo3;

    @ViewInject(R.id.tv_city)
    TextView tv_city;

    @ViewInject(R.id.tv_start)
    TextView tv_start;

    @ViewInject(R.id.tv_end)
    TextView tv_end;

    @ViewInject(R.id.ed_address)
    EditText ed_address;

    @ViewInject(R.id.ed_fee)
    EditText ed_fee;


    MyAdapter adapter;
    /**
     * One time wheel serves both the start and the end picker; each call to showPopw passes its
     * own callback.
     */
    SelectTimeWheelPopW timePopw = new SelectTimeWheelPopW();
    /**
     * An empty string means no area is chosen yet. The area picker always sets all three ids
     * together, so submit validation checks only provinceid.
     */
    String provinceid = "";
    String cityid = "";
    String regionid = "";

    /**
     * Created once and reused; HY_init calls getInstance on it before any area click can reach
     * showPopw.
     */
    SelectAreaWheelPopW popW = new SelectAreaWheelPopW();
    SelectWheelPopW shopPopw = new SelectWheelPopW();
    /**
     * Stays empty until a type is picked. typeList holds the beans in server order, and the type
     * wheel is built from it in the same order, so a wheel position is also a typeList index.
     */
    String shoptypeid = "";
    ArrayList<ShopTypeBean> typeList= new ArrayList<ShopTypeBean>();

    /**
     * Path of the image currently being taken or picked. Click handlers and takePhoto overwrite it
     * before each pick, and onActivityResult replaces it with the compressed, gallery or cropped
     * path before storing it.
     */
    private String tmpImage = Environment.getExternalStorageDirectory() + "/te.jpg";
    /**
     * Any value other than 1 or 2, including the initial -1, sends a result down the storefront
     * branch in onActivityResult.
     */
    int photoType = -1;// 0:商家浏览角的图片，1：商家营业执照，2商家法人身份证
    /**
     * Request codes for startActivityForResult: PHOTOHRAPH for the camera, PHOTOZOOM for the
     * gallery, PHOTORESOULT for the crop screen. NONE is compared against resultCode, and because
     * it equals RESULT_CANCELED (0), cancelled photo results are ignored.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 4;
    public static final int PHOTOZOOM = 2; // 相册
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECTIFIED = "image/*";
    /**
     * Last decoded image; each photo result overwrites it and then shows it in the target slot.
     */
    Bitmap photo;

    PopupWindow pop;
    LinearLayout ll_popup;

    /**
     * bitmaps and list are parallel: entry i of bitmaps is the thumbnail of the file at list entry
     * i, and onActivityResult always changes both at the same index.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    ArrayList<String> list = new ArrayList<String>();//门头图片
    ArrayList<String> list1 = new ArrayList<String>();//营业执照
    ArrayList<String> list2 = new ArrayList<String>();//法人身份证

    /**
     * Chooses the ID card slot in list2: 0 is the side shown in iv_logo2, 1 the side shown in
     * iv_logo3.
     */
    int cardType = 0;
    /**
     * Grid position last tapped; equals list.size() when the upload placeholder was tapped.
     */
    int index = -1;

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        popW.getInstance(activity);
        // The adapter holds the same bitmaps list object, so changes made in onActivityResult show
        // up once notifyDataSetChanged runs.
        adapter = new MyAdapter(bitmaps);
        gv_photo.setAdapter(adapter);
        // Loaded here so the type wheel has data. Until this reply arrives, the wheel is built
        // from an empty array.
        GetShopType();
    }

    /**
     * Sends only the request time, encrypted by AESUtil.Ase into the content parameter, and
     * decrypts the reply. Status 0 replaces typeList with the parsed result array; any other
     * status shows the server's result text. A failure to decrypt or parse shows the busy message,
     * and the loading indicator is dismissed on every path.
     */
    private void GetShopType() {
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        String content= AESUtil.Ase(map);
        params.add("content", content);
        System.out.println("---GetShopType----http://www.agent-portal.example/Interface/GetShopType?"+params);
        client.post("http://www.agent-portal.example/Interface/GetShopType?", params, new AsyncHttpResponseHandler() {
            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = AESUtil.decrypt(responseBody);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>"+result);
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:
                            // Cleared before adding so a repeated call replaces the types instead
                            // of appending duplicates.
                            typeList.clear();
                            Gson gson=new Gson();
                            //获取类型
                            Type types = new TypeToken<ArrayList<ShopTypeBean>>() {}.getType();
                            ArrayList<ShopTypeBean> list = gson.fromJson(json.getString("result"), types);
                            typeList.addAll(list);
                            break;

                        default:
                            Tools.showToast(json.getString("result"), activity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Tools.showToast("服务器繁忙", activity);
                }
                dismissLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Tools.showToast( "服务器繁忙", activity);
                dismissLoading();
            }
        });
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    class MyAdapter extends BaseAdapter{

        ArrayList<Bitmap> list;

        public MyAdapter(ArrayList<Bitmap> list){
            this.list=list;
        }

        @Override
        public int getCount() {
            // Adds one trailing cell for the upload placeholder until four photos exist. For
            // example, 2 bitmaps give 3 cells with the placeholder at position 2, while 4 bitmaps
            // give 4 cells and no placeholder, which caps storefront photos at four.
            return list.size()==4?list.size():list.size()+1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Swaps in a list and redraws; onActivityResult passes the same bitmaps object it already
         * holds.
         */
        public void UpdateList(ArrayList<Bitmap> list){
            this.list=list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View holder pattern: a recycled convertView keeps its ImageView in the tag, so
            // findViewById runs once per inflated cell.
            HoldView holdView = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.item_photo, null);
                holdView = new HoldView();
                holdView.item_grida_image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }


            // The cell one past the last photo is the placeholder.
            if(position==list.size()){
                holdView.item_grida_image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_photo_upload));
            }else{
                holdView.item_grida_image.setImageBitmap(list.get(position));
            }

            // The listener is set again on every bind because a recycled view may now sit at a
            // different position. Tapping a photo leads to its replacement, and tapping the
            // placeholder leads to an append.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gives the pick a time-based file name and marks it as a storefront photo for
                    // the given grid position.
                    tmpImage = Environment.getExternalStorageDirectory() + "/" + DateUtils.getStringToDate("yyyy-MM-dd HH:mm:ss",DateUtils.getCurrentDate()) + ".jpg";
                    photoType=0;
                    index=position;
                    initPw(v);
                }
            });

            return convertView;
        }


        class HoldView {
            ImageView item_grida_image;
        }

    }


    /**
     * xUtils binds these view ids to this method; bundle is used only by the name branch.
     */
    @OnClick({R.id.iv_logo,R.id.btn,R.id.lay_start,R.id.lay_type,R.id.iv_logo2,
            R.id.lay_city,R.id.iv_logo3,R.id.lay_end,R.id.lay_name})
    void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // Checks run in this order and stop at the first failure, which shows its own message.
            // The ID card check requires exactly two images, front and back, and the upload is
            // started only when every check passes.
            case R.id.btn:
                if(tv_name.getText().toString().equals("")){
                    showToast("请输入商家姓名",activity);
                }else if(shoptypeid.equals("")){
                    showToast("请选择商家类别",activity);
                }else if(list.size()==0){
                    showToast("请至少上传一张店铺图片",activity);
                }else if(list1.size()==0){
                    showToast("请上传营业执照",activity);
                }else if(list2.size()!=2){
                    showToast("请上传法人身份证正反面",activity);
                }else if(provinceid.equals("")){
                    showToast("请选择地区",activity);
                }else if(ed_address.getText().toString().equals("")){
                    showToast("请输入详细地址",activity);
                }else if(ed_fee.getText().toString().equals("")){
                    showToast("请输入人均消费金额",activity);
                }else if(tv_start.getText().toString().equals("")){
                    showToast("请选择开始时间",activity);
                }else if(tv_end.getText().toString().equals("")){
                    showToast("请选择结束时间",activity);
                }else{
                    // The upload uses blocking I/O, so it runs on a new thread. The loading
                    // indicator stays up until jsonDecodep or the thread's exception path
                    // dismisses it.
                    showLoading();
                    MyThreadp mp = new MyThreadp();
                    new Thread(mp).start();
                }
                break;
            case R.id.lay_name:
                bundle.putString("name", tv_name.getText().toString());
                // Request code 1 is read back in onActivityResult, which copies the returned name
                // extra into tv_name.
                mStartActivityForResult(EditUserName.class, 1, bundle);
                break;
            case R.id.lay_type:
                // Wheel labels follow typeList order so that the chosen position maps straight
                // back to a ShopTypeBean.
                String[] array = new String[typeList.size()];
                for(int i=0;i<typeList.size();i++){
                    array[i] = typeList.get(i).getShoptypename();
                }
                shopPopw.showPopw(activity, v, array, new SelectWheelPopWOnClick() {
                    @Override
                    public void sureOnClick(int position,String value) {
                        tv_type.setText(value);
                        shoptypeid = typeList.get(position).getShoptypeid();
                    }
                    @Override
                    public void cancleOnClick() {
                    }
                });
                break;
            case R.id.iv_logo:
                // Business licence slot: photoType 1 makes the result replace the single list1
                // entry.
                tmpImage = Environment.getExternalStorageDirectory() +
                        "/" + DateUtils.getStringToDate("yyyy-MM-dd HH:mm:ss",DateUtils.getCurrentDate()) + ".jpg";
                photoType=1;
                initPw(v);
                break;
            case R.id.iv_logo2:
                tmpImage = Environment.getExternalStorageDirectory() +
                        "/" + DateUtils.getStringToDate("yyyy-MM-dd HH:mm:ss",DateUtils.getCurrentDate()) + ".jpg";
                // ID card slots: both set photoType 2, and cardType selects which list2 entry and
                // which ImageView the result goes to.
                photoType=2;
                cardType=0;
                initPw(v);
                break;
            case R.id.iv_logo3:
                tmpImage = Environment.getExternalStorageDirectory() +
                        "/" + DateUtils.getStringToDate("yyyy-MM-dd HH:mm:ss",DateUtils.getCurrentDate()) + ".jpg";
                photoType=2;
                cardType=1;
                initPw(v);
                break;
            case R.id.lay_city:
                // The picker returns numeric ids, which are kept as strings for the request map.
                popW.showPopw(v, new SelectAreaWheelPopWOnClick() {
                    @Override
                    public void sureOnClick(int provinceId, int cityId, int regionId, String provinceName, String cityName, String regionName) {
                        tv_city.setText(provinceName+cityName+regionName);
                        provinceid = provinceId+"";
                        cityid = cityId+"";
                        regionid = regionId+"";
                    }

                    @Override
                    public void cancleOnClick() {
                    }
                });
                break;
            case R.id.lay_start:
                // Times are compared by parsing both as HH:mm. A start equal to or later than an
                // existing end is rejected with a message and the old value is kept. Hour and
                // minute are padded to two digits, so 9 and 5 become "09:05".
                timePopw.showPopw(activity, SelectTimeWheelPopW.INHOURS, SelectTimeWheelPopW.NODate, v, new SelectTimeWheelPopWOnClick() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void sureOnClick(int year, int month, int day, int hour, int minute) {
                        if(!tv_end.getText().toString().equals("")){
                            if(DateUtils.getStringToDate("HH:mm", hour + ":" + minute)
                                    >= DateUtils.getStringToDate("HH:mm", tv_end.getText().toString())){
                                showToast("结束时间不能比开始时间早");
                            }else{
                                String min = minute+"";
                                if(minute<10){
                                    min = "0"+minute;
                                }
                                String hou = hour+"";
                                if(hour<10){
                                    hou = "0"+hour;
                                }
                                tv_start.setText(hou + ":" + min);
                            }
                        }else{
                            String min = minute+"";
                            if(minute<10){
                                min = "0"+minute;
                            }
                            String hou = hour+"";
                            if(hour<10){
                                hou = "0"+hour;
                            }
                            tv_start.setText(hou + ":" + min);
                        }
                    }
                    @Override
                    public void cancleOnClick() {
                    }
                });
                break;
            case R.id.lay_end:
                // Mirror of the start picker: with start 09:00, an end of 09:00 or earlier is
                // rejected, while 09:30 is stored as "09:30".
                timePopw.showPopw(activity, SelectTimeWheelPopW.INHOURS, SelectTimeWheelPopW.NODate, v, new SelectTimeWheelPopWOnClick() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void sureOnClick(int year, int month, int day, int hour, int minute) {
                        if(!tv_start.getText().toString().equals("")){
                            if(DateUtils.getStringToDate("HH:mm", tv_start.getText().toString())
                                    >= DateUtils.getStringToDate("HH:mm", hour + ":" + minute)){
                                showToast("结束时间不能比开始时间早");
                            }else{
                                String min = minute+"";
                                if(minute<10){
                                    min = "0"+minute;
                                }
                                String hou = hour+"";
                                if(hour<10){
                                    hou = "0"+hour;
                                }
                                tv_end.setText(hou + ":" + min);
                            }
                        }else{
                            String min = minute+"";
                            if(minute<10){
                                min = "0"+minute;
                            }
                            String hou = hour+"";
                            if(hour<10){
                                hou = "0"+hour;
                            }
                            tv_end.setText(hou + ":" + min);
                        }
                    }
                    @Override
                    public void cancleOnClick() {
                    }
                });
                break;
        }
    }

    /**
     * Created during construction on the main thread, so its messages run on the main looper,
     * where UI updates are allowed.
     */
    private MyHandlerp myHandlerp = new MyHandlerp();

    class MyHandlerp extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String jsonString = (String) msg.obj;
                    jsonDecodep(jsonString);
                    break;
            }
        }
    }

    class MyThreadp implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(15000);
                // phone, pass and code come from the intent that started this screen; a missing
                // extra gives null in the map.
                HashMap<String,Object> map=new HashMap<String,Object>();
                map.put("requesttime", DateUtils.getCurrentDate());
                map.put("phone",getIntent().getStringExtra("phone"));
                map.put("userpwd",getIntent().getStringExtra("pass"));
                map.put("code",getIntent().getStringExtra("code"));
                map.put("shopname",tv_name.getText().toString());
                map.put("shoptypeid",shoptypeid);
                map.put("provinceid",provinceid);
                map.put("cityid",cityid);
                map.put("regionid",regionid);
                map.put("address",ed_address.getText().toString());
                map.put("averagefee",ed_fee.getText().toString());
                map.put("starttime",tv_start.getText().toString());
                map.put("endtime",tv_end.getText().toString());
                // All text fields travel encrypted in the content query parameter, while the image
                // files go in the multipart body.
                String content= AESUtil.Ase(map);
                final String path = "http://www.agent-portal.example/Interface/ShopReg?content="+content;
                // the encrypted content carries the password, so it is left out of the log
                System.out.println(">>"+"http://www.agent-portal.example/Interface/ShopReg");
                // If post or encryption throws, no message is sent, so jsonDecodep never runs for
                // this attempt and only the loading indicator is dismissed.
                String jsonString = post(list,list1,list2,path);
                myHandlerp.sendMessage(myHandlerp.obtainMessage(0, jsonString));
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoading();
            }
        }
    }

    /**
     * Decrypts the reply bytes and reads status. Status 0 shows a success message, returns
     * RESULT_OK to the caller and finishes; any other status shows the server's result text. A
     * decrypt or JSON failure shows the busy message, and loading is dismissed in every branch.
     */
    private void jsonDecodep(String jsonString) {
        try {
            System.out.println(">>>>json>>>>"+jsonString);
            String result = AESUtil.decrypt(jsonString.getBytes());
            System.out.println(">>"+result);
            JSONObject jsonObject=new JSONObject(result);
            int code=jsonObject.getInt("status");
            switch (code) {
                case 0:
                    Tools. showToast("注册成功", activity);
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                    break;
                default:
                    Tools. showToast(jsonObject.getString("result"), activity);
                    break;
            }
            dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
            Tools.showToast("服务器繁忙", activity);
            dismissLoading();
        }
    }

    /**
     * Builds the multipart body and posts it with a synchronous client, so it must not run on the
     * main thread. Storefront part names depend on the count: a single image goes as "ad", while 2
     * to 4 images go as ad1 to adN. For example, 3 images give ad1, ad2, ad3. A count outside 1–4
     * adds no storefront parts.
     */
    private String post(ArrayList<String> list,ArrayList<String> list1,ArrayList<String> list2,String path) throws Exception {
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        HttpPost httppost = new HttpPost(path);
        MultipartEntity mpEntity = new MultipartEntity();

        switch (list.size()) {
            case 1:
                File file01 = new File(list.get(0));
                ContentBody cbFile01= new FileBody(file01);
                mpEntity.addPart("ad", cbFile01);
                break;
            case 2:
                File file011 = new File(list.get(0));
                ContentBody cbFile011= new FileBody(file011);
                mpEntity.addPart("ad1", cbFile011);
                File file012 = new File(list.get(1));
                ContentBody cbFile012= new FileBody(file012);
                mpEntity.addPart("ad2", cbFile012);
                break;
            case 3:
                File file031 = new File(list.get(0));
                ContentBody cbFile031= new FileBody(file031);
                mpEntity.addPart("ad1", cbFile031);
                File file032 = new File(list.get(1));
                ContentBody cbFile032= new FileBody(file032);
                mpEntity.addPart("ad2", cbFile032);
                File file033 = new File(list.get(2));
                ContentBody cbFile033= new FileBody(file033);
                mpEntity.addPart("ad3", cbFile033);
                break;
            case 4:
                File file041 = new File(list.get(0));
                ContentBody cbFile041= new FileBody(file041);
                mpEntity.addPart("ad1", cbFile041);
                File file042 = new File(list.get(1));
                ContentBody cbFile042= new FileBody(file042);
                mpEntity.addPart("ad2", cbFile042);
                File file043 = new File(list.get(2));
                ContentBody cbFile043= new FileBody(file043);
                mpEntity.addPart("ad3", cbFile043);
                File file044 = new File(list.get(3));
                ContentBody cbFile044= new FileBody(file044);
                mpEntity.addPart("ad4", cbFile044);
                break;
        }

        // list1.get(0) and list2.get(1) throw if those lists are shorter; the submit checks ensure
        // list1 is non-empty and list2 holds exactly two paths before this runs.
        File file1 = new File(list1.get(0));
        ContentBody cbFile1= new FileBody(file1);
        mpEntity.addPart("businesslicence", cbFile1);

        File file21 = new File(list2.get(0));
        ContentBody cbFile21= new FileBody(file21);
        mpEntity.addPart("idcardimg1", cbFile21);
        File file22 = new File(list2.get(1));
        ContentBody cbFile22= new FileBody(file22);
        mpEntity.addPart("idcardimg2", cbFile22);

        httppost.setEntity(mpEntity);
        // Stays empty when the response carries no entity.
        String json = "";
        try {
            // The finally block shuts down the connection manager even when execute throws; the
            // exception then reaches MyThreadp's catch.
            HttpResponse response = client.execute(httppost);
            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                json = EntityUtils.toString(resEntity, "utf-8");
            }

            if (resEntity != null) {
                // Consuming the entity releases its stream before shutdown.
                resEntity.consumeContent();
            }
        } finally {
            client.getConnectionManager().shutdown();
        }

        return json;
    }


    /**
     * Builds a new popup on every call with camera, gallery and cancel actions; tapping the
     * background area also closes it. The choice made here starts an activity whose result comes
     * back to onActivityResult, which relies on the photoType, index, cardType and tmpImage values
     * set just before this call.
     */
    private void initPw(View v){
        pop = new PopupWindow(getApplicationContext());
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, together with focusable and outside-touchable,
        // taps outside the popup and the back key close it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                takePhoto();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int permission = ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Without storage permission, the gallery is not opened and the popup stays up:
                // the user is asked for read and write access and must tap the gallery button
                // again after granting.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    String[] PERMISSIONS_STORAGE = {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 1);
                }else{
                    Intent intent = new Intent(Intent.ACTION_PICK);// 调用android的图库
                    intent.setType(IMAGE_UNSPECTIFIED);
                    // The picked image comes back under PHOTOZOOM as a content URI in the result
                    // data.
                    startActivityForResult(intent, PHOTOZOOM);
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        //showing the popup at the bottom of the screen and make it take the full width of the screen
        ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.activity_translate_in));
        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Asks the system crop screen for a 250 by 250 square JPEG returned as a bitmap in the "data"
     * extra; onActivityResult handles it under PHOTORESOULT and writes it to tmpImage.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG"); // 返回格式
        intent.putExtra("noFaceDetection", true); // 关闭人脸检测

        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Returns null when the app's external cache directory is unavailable.
     */
    public String getExternalCacheDir(Context context) {
        String cacheDir = null;

        File file = context.getExternalCacheDir();
        if (file != null)
            cacheDir = file.getPath();

        return cacheDir;
    }

    private void takePhoto(){
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        //下面这句指定调用相机拍照后的照片存储的路径
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String imgCacheDir = getExternalCacheDir(getApplicationContext());

            String name = "" + System.currentTimeMillis();
            tmpImage = imgCacheDir + File.separator + name + ".jpg";
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(), activity.getPackageName() + ".FileProvider", new File(tmpImage));
            }else{
                uri = Uri.fromFile(new File(tmpImage));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            startActivityForResult(intent, PHOTOHRAPH);
        } else {
            Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the name editor started from lay_name; its result carries the new
        // name.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String name = data.getStringExtra("name");
                    tv_name.setText(name);
                    break;
            }
        }
        // Photo results are ignored when cancelled. The camera branch comes before the data null
        // check because a capture written to EXTRA_OUTPUT may return no Intent.
        if (resultCode != NONE) {
            if (requestCode == PHOTOHRAPH) {
                String imgCacheDir = getExternalCacheDir(getApplicationContext());
                String getpath = imgCacheDir + File.separator + "small_" + new File(tmpImage).getName();
                // The compressed "small_" copy's path replaces tmpImage, so the stored path points
                // to the compressed file rather than the original capture.
                tmpImage = Tools.compressImage(tmpImage, getpath, 100);
                // A 100 by 100 thumbnail is used for display, while the compressed file is what
                // gets uploaded.
                photo = Tools.getSmallBitmap(tmpImage, 100, 100);
                if(photoType == 1){
                    list1.clear();
                    list1.add(tmpImage);
                    iv_logo.setImageBitmap(photo);
                }else if(photoType == 2){
                    // After any ID card result the second slot is made visible so the other side
                    // can be added.
                    iv_logo3.setVisibility(View.VISIBLE);
                    // With two entries, the cardType slot is replaced. With none, the path is
                    // appended. With one, cardType 1 appends and cardType 0 replaces entry 0. For
                    // example, front first (cardType 0, size 0) lands at 0, then back (cardType 1,
                    // size 1) lands at 1.
                    if(list2.size()==2){
                        list2.set(cardType,tmpImage);
                    }else if(list2.size()==1){
                        if(list2.size()==cardType){
                            list2.add(tmpImage);
                        }else{
                            list2.set(cardType,tmpImage);
                        }
                    }else{
                        list2.add(tmpImage);
                    }

                    if(cardType ==1){
                        iv_logo3.setImageBitmap(photo);
                    }else{
                        iv_logo2.setImageBitmap(photo);
                    }
                }else{
                    // With four photos, or a tap on an existing cell, the entry at index is
                    // replaced. Tapping the placeholder, where index equals list.size(), appends
                    // instead. For example, with 2 photos a tap at index 2 appends, while a tap at
                    // index 0 replaces the first.
                    if(list.size()==4){
                        list.set(index,tmpImage);
                        bitmaps.set(index,photo);
                    }else if(index==list.size()){
                        list.add(tmpImage);
                        bitmaps.add(photo);
                    }else{
                        list.set(index,tmpImage);
                        bitmaps.set(index,photo);
                    }
                    // Both lists were changed at the same index above, so the grid stays in step
                    // with the upload paths.
                    adapter.UpdateList(bitmaps);
                }
            }
            if(data != null){
                if (requestCode == PHOTOZOOM) {// 读取相册图片
                    Uri uri= data.getData();
                    // Resolves the gallery URI to a file path so the image can be uploaded as a
                    // FileBody later.
                    tmpImage = Tools.getImageAbsolutePath(activity, uri);
                    photo = Tools.getBitmap(new File(tmpImage));
                    if(photoType == 1){
                        list1.clear();
                        list1.add(tmpImage);
                        iv_logo.setImageBitmap(photo);
                    }else if(photoType == 2){
                        iv_logo3.setVisibility(View.VISIBLE);
                        if(list2.size()==2){
                            list2.set(cardType,tmpImage);
                        }else if(list2.size()==1){
                            if(list2.size()==cardType){
                                list2.add(tmpImage);
                            }else{
                                list2.set(cardType,tmpImage);
                            }
                        }else{
                            list2.add(tmpImage);
                        }

                        if(cardType ==1){
                            iv_logo3.setImageBitmap(photo);
                        }else{
                            iv_logo2.setImageBitmap(photo);
                        }
                    }else{
                        if(list.size()==4){
                            list.set(index,tmpImage);
                            bitmaps.set(index,photo);
                        }else if(index==list.size()){
                            list.add(tmpImage);
                            bitmaps.add(photo);
                        }else{
                            list.set(index,tmpImage);
                            bitmaps.set(index,photo);
                        }
                        adapter.UpdateList(bitmaps);
                    }
                }
                if (requestCode == PHOTORESOULT) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The crop screen returns the bitmap itself in the "data" extra rather
                        // than a file.
                        photo = extras.getParcelable("data");
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);// (0-100)压缩文件
                        // Writes the cropped bitmap over tmpImage so the stored path holds the
                        // cropped image.
                        savePicToSdcard(photo, tmpImage);
                        if(photoType == 1){
                            list1.clear();
                            list1.add(tmpImage);
                            iv_logo.setImageBitmap(photo);
                        }else if(photoType == 2){
                            iv_logo3.setVisibility(View.VISIBLE);
                            if(list2.size()==2){
                                list2.set(cardType,tmpImage);
                            }else if(list2.size()==1){
                                if(list2.size()==cardType){
                                    list2.add(tmpImage);
                                }else{
                                    list2.set(cardType,tmpImage);
                                }
                            }else{
                                list2.add(tmpImage);
                            }

                            if(cardType ==1){
                                iv_logo3.setImageBitmap(photo);
                            }else{
                                iv_logo2.setImageBitmap(photo);
                            }
                        }else{
                            if(list.size()==4){
                                list.set(index,tmpImage);
                                bitmaps.set(index,photo);
                            }else if(index==list.size()){
                                list.add(tmpImage);
                                bitmaps.add(photo);
                            }else{
                                list.set(index,tmpImage);
                                bitmaps.set(index,photo);
                            }
                            adapter.UpdateList(bitmaps);
                        }
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and returns filePath unchanged. It returns an empty
     * string if writing throws, and writes nothing when the bitmap is null.
     */
    private String savePicToSdcard(Bitmap bitmap, String filePath){
        if (bitmap != null) {
            File destFile = new File(filePath);
            try {
                OutputStream os = new FileOutputStream(destFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
            } catch (IOException e) {
                filePath = "";
            }
        }
        return filePath;
    }
}

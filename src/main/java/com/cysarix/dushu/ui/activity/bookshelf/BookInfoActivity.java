/*
 * Shows one shelved book's catalogue and reading details, lets the user remove it from the shelf,
 * and starts a reading session for it. findViews binds the views and registers for events, then
 * initData posts the bookId intent extra to the book-details endpoint and fills the screen from
 * the reply; an "endReading" event reloads the same data. Tapping the in-reading view first asks
 * the server whether the book is finished: if so a dialog offers to re-add it, otherwise location
 * permission is checked before ClockInActivity opens. The bookId and bookName fields carry the
 * chosen book across the asynchronous permission request, and a granted request also starts a
 * single AMap location fix whose result is saved to shared preferences and released in onDestroy.
 */
package com.cysarix.dushu.ui.activity.bookshelf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.ImageLoaderUtils;
import com.evletor.library.utils.RLog;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.PromptDialog;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.activity.home.ClockInActivity;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.BookInfoBean;
import com.cysarix.dushu.ui.bean.GoReadingNoteBean;
import com.cysarix.dushu.utils.RangerEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookInfoActivity extends BaseActivity implements View.OnClickListener {
    ImageView iv_book_img;
    /**
     * Views bound once in findViews; the text views and seek bar are rewritten on every successful
     * details response, so a reload replaces everything shown.
     */
    TextView tv_type, tv_bookName, tv_up_date, tv_reading_time, tv_seekBar_text, tv_in_reading;
    SeekBar seekBar;
    /**
     * Made visible after a details response with code 0 has filled the screen, so the data block
     * is not shown half-filled from a failed request.
     */
    LinearLayout ll_data_ui;

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        // Registers so onEventMainThread receives events; registration is skipped when the
        // RangerEvent bus already reports this activity as registered.
        if (!RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_del_book).setOnClickListener(this);
        iv_book_img = (ImageView) findViewById(R.id.iv_book_img);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_bookName = (TextView) findViewById(R.id.tv_bookName);

        tv_up_date = (TextView) findViewById(R.id.tv_up_date);
        tv_reading_time = (TextView) findViewById(R.id.tv_reading_time);
        tv_seekBar_text = (TextView) findViewById(R.id.tv_seekBar_text);
        tv_in_reading = (TextView) findViewById(R.id.tv_in_reading);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        ll_data_ui = (LinearLayout) findViewById(R.id.ll_data_ui);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_book_info_2;
    }

    @Override
    protected void initData() {
        // Loads details once on start; later refreshes come from the endReading event handled
        // below.
        getBookInfo();
    }

    /**
     * Delivered on the main thread. Only the type "endReading" triggers a reload; other types,
     * such as the "1" that addReadingEndBook posts, are ignored here. type must be non-null, since
     * equals is called on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RangerEvent.MainActivity event) {
        String type = event.type;
        if (type.equals("endReading")) {
            getBookInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_in_reading:
                // The fast-double-click guard keeps repeated taps from stacking several
                // confirmation dialogs or delete requests.
                if (!ButtonUtils.isFastDoubleClick()) {
                    new PromptDialog(mContext, "是否移出书架？", new PromptDialog.OnDialogClickListener() {
                        @Override
                        public void clickListener(String name, int index) {
                            // Index 1 removes the book; index 0 and any other index close the
                            // dialog and leave the shelf unchanged.
                            switch (index) {
                                case 0:
                                    break;
                                case 1:
                                    delete_book();
                                    break;
                            }
                        }
                    }).showDialog();
                }
                break;
            case R.id.tv_del_book:
                // Same confirmation flow as above: only index 1 in the dialog callback leads to
                // delete_book.
                if (!ButtonUtils.isFastDoubleClick()) {
                    new PromptDialog(mContext, "是否移出书架？", new PromptDialog.OnDialogClickListener() {
                        @Override
                        public void clickListener(String name, int index) {
                            switch (index) {
                                case 0:
                                    break;
                                case 1:
                                    delete_book();
                                    break;
                            }
                        }
                    }).showDialog();
                }
                break;
        }
    }

    private void getBookInfo() {
        Map<String, Object> map = new HashMap<>();
        // The id comes from the launching intent; if the extra is absent, null is put in the map
        // and sent as it is.
        map.put("bookId", getIntent().getStringExtra("bookId"));
        NovateUtils.getInstance().Post(mContext, "/home_page/book_details", map, new NovateUtils.setRequestReturn<BookInfoBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BookInfoBean response) {
                // Code 0 is the success case; any other code shows the server message and leaves
                // the screen as it was. The word count is parsed with Integer.valueOf and divided
                // by 1000 in integer arithmetic, so 125600 shows as 125千字 and 999 shows as 0千字; a
                // non-numeric value throws.
                if (response.getCode() == 0) {
                    ((TextView) findViewById(R.id.tv_shuming)).setText(response.getResult().getBookWarehouse().getTitle());
                    ((TextView) findViewById(R.id.tv_fushuming)).setText(response.getResult().getBookWarehouse().getSubtitle());
                    ((TextView) findViewById(R.id.tv_zuozhe)).setText(response.getResult().getBookWarehouse().getAuthor());
                    ((TextView) findViewById(R.id.tv_zhaiyao)).setText(response.getResult().getBookWarehouse().getSummary());
                    ((TextView) findViewById(R.id.tv_chubanshe)).setText(response.getResult().getBookWarehouse().getPublisher());
                    ((TextView) findViewById(R.id.tv_chubandi)).setText(response.getResult().getBookWarehouse().getPubplace());
                    ((TextView) findViewById(R.id.tv_chubanshijian)).setText(response.getResult().getBookWarehouse().getPubdate());
                    ((TextView) findViewById(R.id.tv_yeshu)).setText(response.getResult().getBookWarehouse().getPage() + "页");
                    ((TextView) findViewById(R.id.tv_zishu)).setText(Integer.valueOf(response.getResult().getBookWarehouse().getNumber()) / 1000 + "千字");
                    ((TextView) findViewById(R.id.tv_jiage)).setText(response.getResult().getBookWarehouse().getPrice());
                    ((TextView) findViewById(R.id.tv_zhuangzhenfangshi)).setText(response.getResult().getBookWarehouse().getBinding());
                    ((TextView) findViewById(R.id.tv_isbn)).setText(response.getResult().getBookWarehouse().getIsbn());
                    ((TextView) findViewById(R.id.tv_zhutici)).setText(response.getResult().getBookWarehouse().getKeyword());
                    ((TextView) findViewById(R.id.tv_banci)).setText(response.getResult().getBookWarehouse().getEdition());
                    ((TextView) findViewById(R.id.tv_yinci)).setText(response.getResult().getBookWarehouse().getImpression());
                    ((TextView) findViewById(R.id.tv_yuzhong)).setText(response.getResult().getBookWarehouse().getLanguage());
                    ((TextView) findViewById(R.id.tv_kaiben)).setText(response.getResult().getBookWarehouse().getFormat());
                    ((TextView) findViewById(R.id.tv_fenlei)).setText(response.getResult().getBookWarehouse().getTypeName());


                    // Reading figures come from getReadDetails, while the catalogue fields above
                    // come from getBookWarehouse; the two parts of the result are used
                    // independently.
                    tv_seekBar_text.setText(response.getResult().getReadDetails().getPageview());
                    tv_bookName.setText(response.getResult().getReadDetails().getBookName());
                    tv_up_date.setText(response.getResult().getReadDetails().getDate() + "上架");
                    tv_reading_time.setText("读书时长" + response.getResult().getReadDetails().getMinuteQuantity() + "分钟");
                    // Max is set before progress so the progress is not clamped to a previous max;
                    // for example a 300-page book with 120 pages read fills the bar to 40%.
                    seekBar.setMax(response.getResult().getReadDetails().getBookPage());
                    seekBar.setProgress(response.getResult().getReadDetails().getReadPage());
                    // Type 0 shows the orange in-progress badge and 1 the green finished badge;
                    // any other value leaves the badge text and colour as they were.
                    switch (response.getResult().getReadDetails().getType()) {
                        case 0:
                            tv_type.setText("进行中");
                            tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ED992B));
                            break;
                        case 1:
                            tv_type.setText("已完结");
                            tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.bg_36BB94));
                            break;
                    }
                    // The cover URL is taken from the bookImg intent extra, not from the response;
                    // the mipmap is shown when no image is loaded.
                    ImageLoaderUtils.loadCache_2(mContext,
                            getIntent().getStringExtra("bookImg"),
                            iv_book_img,
                            R.mipmap.book_zanweitu);
                    ll_data_ui.setVisibility(View.VISIBLE);
                    // The listener is set here so it captures this response; each reload replaces
                    // it, so the button always uses the latest ids. Before the first successful
                    // response this listener is not attached.
                    tv_in_reading.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ButtonUtils.isFastDoubleClick()) {
                                // Passes the warehouse id from the response, not the bookId intent
                                // extra that getBookInfo and delete_book send.
                                isBookReadingEnd(response.getResult().getBookWarehouse().getId(),
                                        response.getResult().getBookWarehouse().getTitle());
                            }
                        }
                    });
                } else {
                    ToastUtils.Toast(mContext, response.getMsg());
                }
            }
        });
    }

    /**
     * 查询图书是否已阅读完
     */
    private void isBookReadingEnd(final String bookId, final String bookName) {
        Map<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        // Codes other than 0 and 103 produce no message and no dialog; a network error is shown as
        // a toast.
        NovateUtils.getInstance().Post(mContext, "/bookrack/select_book", map, new NovateUtils.setRequestReturn<GoReadingNoteBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(GoReadingNoteBean response) {
                if (response.getCode() == 0) {
                    //图书可直接阅读
                    getPermission(bookId, bookName);
                } else if (response.getCode() == 103) {
                    //提示该图书已阅读完
                    isToBook(bookId, bookName);

                }
            }
        });
    }

    /**
     * 提示该图书已阅读完
     */
    private void isToBook(final String bookId, final String bookName) {
        // The book title is wrapped in 《》 inside the prompt. Only index 1 re-adds the book; every
        // other index just closes the dialog.
        new PromptDialog(mContext, "《" + bookName + "》已阅读完，是否重新阅读", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String name, int index) {
                switch (index) {
                    case 0:
                        break;
                    case 1:
                        addReadingEndBook(bookId, bookName);
                        break;
                }
            }
        }).showDialog();
    }

    /**
     * 重新阅读图书
     */
    private void addReadingEndBook(final String bookId, final String bookName) {
        Map<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        // Re-adds the finished book to the shelf; failures show the server message or the error
        // text and leave this screen open.
        NovateUtils.getInstance().Post(mContext, "/bookrack/add_book", map, new NovateUtils.setRequestReturn<GoReadingNoteBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(GoReadingNoteBean response) {
                if (response.getCode() == 0) {
                    // Both events are posted sticky before finish(), so subscribers registered
                    // after this screen closes still receive them; "1" is posted before
                    // "endReading".
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("1"));
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("endReading"));
                    finish();
                } else {
                    ToastUtils.Toast(mContext, response.getMsg());
                }
            }
        });
    }

    private void delete_book() {
        Map<String, Object> map = new HashMap<>();
        // Deletes by the bookId intent extra, so this works even when the details request failed
        // and nothing was shown.
        map.put("bookId", getIntent().getStringExtra("bookId"));
        NovateUtils.getInstance().Post(mContext, "/home_page/delete_book", map, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean response) {
                if (response.getCode() == 0) {
                    ToastUtils.Toast(mContext, "移除成功");
                    // Posted sticky so screens listing the shelf can refresh on receipt; this
                    // activity then closes, and its own reload from the event does not matter.
                    RangerEvent.getInstance().getEventBus().postSticky(RangerEvent.MainActivity.obtain("endReading"));
                    finish();
                } else {
                    ToastUtils.Toast(mContext, response.getMsg());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client if initLocation ran; otherwise destroyLocation does
        // nothing.
        destroyLocation();
        // Unregistration uses the same guard and bus pair as registration in findViews, so each
        // register call is matched here.
        if (RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 0X56 must match the request code used in getPermission. Only the first result is
            // checked, and that is fine location whenever both permissions were missing; a request
            // broken off has none.
            case 0X56:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(mContext, ClockInActivity.class);
                    // The book comes from the fields set in getPermission, because the permission
                    // callback carries no book data.
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("bookName", bookName);
                    startActivity(intent);
                    // A location fix starts on this grant path; the already-granted branch in
                    // getPermission opens ClockInActivity without calling initLocation.
                    initLocation();
                } else {
                    ToastUtils.Toast(mContext, "请授予定位权限！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Written by getPermission and read in onRequestPermissionsResult; each new tap overwrites
     * them, so the latest request decides which book is opened.
     */
    String bookId;
    String bookName;

    /**
     * 获取手机权限(定位权限)
     */
    private void getPermission(String bookId, String bookName) {
        // Stored before any permission request so the asynchronous result can still name the book.
        this.bookId = bookId;
        this.bookName = bookName;
        try {
            List<String> permissionList;
            // mContext must be an Activity here. Any exception in this block, including a failing
            // cast, ends the method without opening ClockInActivity or showing a message.
            permissionList = getPermissionList((Activity) mContext);
            if (permissionList.size() > 0) {
                // On versions below M nothing is requested and nothing else happens when the list
                // is non-empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only missing permissions are requested; the answer arrives in
                    // onRequestPermissionsResult under code 0X56.
                    requestPermissions(permissionList.toArray(new String[permissionList.size()]), 0X56);
                }
            } else {
                Intent intent = new Intent(mContext, ClockInActivity.class);
                intent.putExtra("bookId", bookId);
                intent.putExtra("bookName", bookName);
                startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Created in initLocation and cleared in destroyLocation; null means no location request is
     * active or it was already released.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Stored as a field so the same listener instance is handed to each client that initLocation
     * creates.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // The location fields are saved only when the error code is 0, so a failed fix keeps
            // the values stored before. The text report is used only for logging.
            if (null != amapLocation) {
                // The report is built for both outcomes; its text goes to the log, while only the
                // success branch below changes stored values.
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if (amapLocation.getErrorCode() == 0) {
                    sb.append("定位成功" + "\n");
                    sb.append("定位类型: " + amapLocation.getLocationType() + "\n");
                    sb.append("经    度    : " + amapLocation.getLongitude() + "\n");
                    sb.append("纬    度    : " + amapLocation.getLatitude() + "\n");
                    sb.append("精    度    : " + amapLocation.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + amapLocation.getProvider() + "\n");

                    sb.append("速    度    : " + amapLocation.getSpeed() + "米/秒" + "\n");
                    sb.append("角    度    : " + amapLocation.getBearing() + "\n");
                    // 获取当前提供定位服务的卫星个数
                    sb.append("星    数    : " + amapLocation.getSatellites() + "\n");
                    sb.append("国    家    : " + amapLocation.getCountry() + "\n");
                    sb.append("省            : " + amapLocation.getProvince() + "\n");
                    sb.append("市            : " + amapLocation.getCity() + "\n");
                    sb.append("城市编码 : " + amapLocation.getCityCode() + "\n");
                    sb.append("区            : " + amapLocation.getDistrict() + "\n");
                    sb.append("区域 码   : " + amapLocation.getAdCode() + "\n");
                    sb.append("地    址    : " + amapLocation.getAddress() + "\n");
                    sb.append("兴趣点    : " + amapLocation.getPoiName() + "\n");
                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + amapLocation.getErrorCode() + "\n");
                    sb.append("错误信息:" + amapLocation.getErrorInfo() + "\n");
                    sb.append("错误描述:" + amapLocation.getLocationDetail() + "\n");
                }
                // The quality report is appended whether or not the fix succeeded.
                sb.append("***定位质量报告***").append("\n");
                sb.append("* WIFI开关：").append(amapLocation.getLocationQualityReport().isWifiAble() ? "开启" : "关闭").append("\n");
                sb.append("* GPS星数：").append(amapLocation.getLocationQualityReport().getGPSSatellites()).append("\n");
                sb.append("* 网络类型：" + amapLocation.getLocationQualityReport().getNetworkType()).append("\n");
                sb.append("* 网络耗时：" + amapLocation.getLocationQualityReport().getNetUseTime()).append("\n");
                sb.append("****************").append("\n");

                String result = sb.toString();
                if (amapLocation.getErrorCode() == 0) {
                    // Values are stored as strings by concatenation with "", so a longitude of
                    // 116.39 is saved as "116.39" and a null city or address is saved as the text
                    // "null".
                    SharedPreferencesUtil.saveData(mContext, "Longitude", amapLocation.getLongitude() + "");
                    SharedPreferencesUtil.saveData(mContext, "Latitude", amapLocation.getLatitude() + "");
                    SharedPreferencesUtil.saveData(mContext, "cityName", amapLocation.getCity() + "");
                    SharedPreferencesUtil.saveData(mContext, "areaId", amapLocation.getAdCode() + "");
                    SharedPreferencesUtil.saveData(mContext, "areaName", amapLocation.getDistrict() + "");
                    SharedPreferencesUtil.saveData(mContext, "detailedAddress", amapLocation.getAddress() + "");
                }

                // The tag is only a log label shared by both branches.
                RLog.e("RegionFindDoctorActivity", result);
            } else {
                RLog.e("RegionFindDoctorActivity", "定位失败，loc is null");
            }
        }
    };

    /**
     * Safe to call repeatedly: after the first call the client is null and later calls do nothing.
     */
    private void destroyLocation() {
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            // Clearing both fields lets a later initLocation build a fresh client and option.
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Does nothing when no client exists; the option is reapplied so the client starts with
     * locationOption even if that field was replaced after initLocation.
     */
    private void startLocation() {
        if (null != locationClient) {
            locationClient.setLocationOption(locationOption);
            // 设置定位参数
            locationClient.startLocation(); // 启动定位
        }

    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        // A new client and option are created on each call; a client from an earlier call is
        // replaced without being destroyed here.
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        startLocation();
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Address lookup is enabled because the listener stores city, district, area code and
        // address, which need reverse geocoding.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        // Single-shot mode: the client is asked for one fix rather than repeated updates at the
        // interval set above.
        mOption.setOnceLocation(true);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // setLocationProtocol is static, so it sets the protocol at class level for every client,
        // not just on mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(false); //设置是否使用缓存定位
        return mOption;
    }

    /**
     * 需要申请的权限列表
     */
    public List<String> getPermissionList(Activity context) {

        //存储未授予的权限
        List<String> targetPermissionList = new ArrayList<>();

        //检查权限是否已授予，未授予的加入列表
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Fine and coarse location are checked separately, so the list holds none, one or
            // both; fine location comes first when both are missing, which is the entry
            // onRequestPermissionsResult checks.
            targetPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            targetPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return targetPermissionList;
    }
}

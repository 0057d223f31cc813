/*
 * Shows a full-screen diagnostic panel: a list of fixed rows, and a selectable log view that grows
 * each time a row is tapped. onCreate sets the window flags and inflates the panel layout by name.
 * It then runs initView to find the close button, list and log, and initData to build the rows and
 * the click handler. Each ListItem carries a display type, which ItemAdapter uses to pick a
 * header, switch or text row. It also carries an item id, which the click handler uses to pick
 * what to append. All appended text collects in one StringBuilder, and the whole of it is written
 * back to the log after each tap.
 */
package com.torrevan.logic.view;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.torrevan.baselib.utils.AccountHelper;
import com.torrevan.baselib.utils.AndroidSystemUtils;
import com.torrevan.baselib.utils.AssetsUtils;
import com.torrevan.baselib.utils.DBHelper;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.SharedPreferencesUtils;
import com.torrevan.baselib.view.BaseActivity;
import com.torrevan.baselib.view.captcha.util.ConstantUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DebugPanelActivity extends BaseActivity implements View.OnClickListener {
    private ImageView closeButton;
    private ListView listView;
    private TextView logView;
    private ItemAdapter adapter;
    /**
     * Holds every block appended since the activity was created and is never cleared, so tapping
     * the same row twice shows its block twice.
     */
    private StringBuilder output = new StringBuilder();
    /**
     * The backing list is shared by the adapter and the click handler, and a list-view position
     * indexes straight into it, so rows must keep their order once the adapter is set.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * Preference file shared by the device id read for row 202 and the gray flag written by the
     * switch row.
     */
    private static final String prefsFileName = "edfdeviceids";
    private static final String deviceIdKey = "deviceId";
    private static final String grayVersionKey = "grayversion";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 请求无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before any content is added, so the no-title and
        // fullscreen requests come ahead of super.onCreate and setContentView.
        super.onCreate(savedInstanceState);
        // On API level 26 the orientation is left as declared; on every other level it follows the
        // activity underneath.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }
        // The adapter and click handler use mActivity for resources, preferences and inflation, so
        // it is set before either of them is created.
        this.mActivity = this;
        // Layout and view ids are resolved from their resource names at run time rather than
        // through generated constants.
        setContentView(findLayoutId("edf_panel_layout"));
        initView();
        initData();
    }

    @Override
    public void initView() {
        closeButton = findViewId("edf_panel_close");
        closeButton.setOnClickListener(this);
        listView = findViewId("edf_panel_listview");
        logView = findViewId("edf_panel_output_log");
        // Making the log selectable lets the appended output be copied.
        logView.setTextIsSelectable(true);
    }

    @Override
    public void initData() {
        //ListItem params desc type, item string, itemViewId
        items.add(new ListItem(0, "SDK版本号：1.4.8", 10));
        items.add(new ListItem(0, "SDK构建号：2022-04-08_12-18", 11));
        // Type 0 rows are headers with ids 10 and 11, which no click case handles. Type 1 is the
        // single switch row, id 100. Type 2 rows, ids 201 to 206, each append one block when
        // tapped.
        items.add(new ListItem(1, "灰度开关", 100));
        items.add(new ListItem(2, "服务器地址", 201));
        items.add(new ListItem(2, "设备信息", 202));
        items.add(new ListItem(2, "渠道信息", 203));
        items.add(new ListItem(2, "账号信息", 204));
        items.add(new ListItem(2, "包信息", 205));
        items.add(new ListItem(2, "SDK信息", 206));

        // The adapter keeps the same list instance, so it and the click handler always see the
        // same rows.
        adapter = new ItemAdapter(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 根据条目ID追加对应信息
                switch (items.get(position).itemId) {
                    // Appends a fixed address literal; nothing is looked up.
                    case 201:
                        output.append("https://gw.sdk.example");
                        output.append("\n\n");
                        break;
                    case 202:
                        String deviceText = "";
                        //log设备信息
                        try {
                            // Returning early here also skips the final setText, so the log keeps
                            // its previous text.
                            if (mActivity == null)
                                return;
                            //设备信息
                            String deviceInfo = mActivity.getResources().getString(GetResUtils.getStringId(mActivity, "panel_device_info"));
                            // The stored device id comes from the preference file named by
                            // prefsFileName, under deviceIdKey.
                            String deviceId = SharedPreferencesUtils.getStringValueFormXML(mActivity, prefsFileName, deviceIdKey);
                            String systemVersion = AndroidSystemUtils.getSystemVersion();
                            String brand = Build.BRAND; //厂商
                            String model = Build.MODEL; //机型
                            String imei = AndroidSystemUtils.getCurrentImei(mActivity); //IMEI
                            String androidId = AndroidSystemUtils.getAndroidId(mActivity); //androidId
                            String label = "MSA_OAID";
                            // The panel_device_info string needs seven format placeholders, filled
                            // in this order: system version, brand, model, IMEI, Android ID,
                            // stored device id, then the label. If anything throws, deviceText stays
                            // empty and only the blank separator is appended.
                            deviceText = String.format(deviceInfo, systemVersion, brand, model, imei, androidId, deviceId, label);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        output.append(deviceText);
                        output.append("\n\n");
                        break;
                    case 203:
                        //获取渠道号
                        if (mActivity == null)
                            return;
                        // The channel sort id is read from the packaged assets through
                        // AssetsUtils.
                        output.append("channelSortId= " + AssetsUtils.getChannelSortId(mActivity));
                        output.append("\n\n");
                        break;
                    case 204:
                        //获取account数据库中的最后登录
                        if (mActivity == null)
                            return;
                        try {
                            // The comparator below sorts by lastLoginTime in descending order, so
                            // index 0 is the latest login. Example: with times 100 and 300,
                            // compare returns Long.compare(300, 100) = 1, so 300 sorts first.
                            List<DBHelper.SdkAccount> dbAccountsList = AccountHelper.getDbAccountsList(mActivity);
                            Collections.sort(dbAccountsList, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    return compareAccounts((DBHelper.SdkAccount) o1, (DBHelper.SdkAccount) o2);
                                }

                                public int compareAccounts(DBHelper.SdkAccount sdkAccount1, DBHelper.SdkAccount sdkAccount2) {
                                    return Long.compare(sdkAccount2.lastLoginTime, sdkAccount1.lastLoginTime);
                                }
                            });

                            // With no stored accounts, get(0) throws. The catch below absorbs it,
                            // and neither the account line nor the separator is appended.
                            DBHelper.SdkAccount sdkAccount = dbAccountsList.get(0);

                            StringBuilder sb = new StringBuilder();
                            // The fields are joined as key=value pairs separated by commas.
                            sb.append("UserId=" + sdkAccount.userId);
                            sb.append(",token=" + sdkAccount.userToken);
                            sb.append(",loginType=" + sdkAccount.loginType);
                            sb.append(",userName=" + sdkAccount.userName);
                            output.append(sb.toString());
                            output.append("\n\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 205:
                        if (mActivity == null)
                            return;
                        StringBuilder sb = new StringBuilder();
                        sb.append("PackageName=" + mActivity.getPackageName());
                        // The version and build values are literals repeated from the header rows,
                        // not read from any build configuration.
                        sb.append(" ,sdkVersion=1.4.8");
                        sb.append(" ,sdkBuildVersion=2022-04-08_12-18");
                        output.append(sb.toString());
                        output.append("\n\n");
                        break;
                    case 206:
                        // From API 24 the first entry of the user's locale list is used, and older
                        // levels fall back to the single default locale. Example: language en with
                        // country US gives en-US, and a locale with no country gives en-.
                        Locale locale = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            locale = LocaleList.getDefault().get(0);
                        } else {
                            locale = Locale.getDefault();
                        }
                        String language = locale.getLanguage() + "-" + locale.getCountry();
                        output.append("sdkServerType=GP");
                        output.append(",language= " + language);
                        output.append("\n\n");
                        break;
                    // Taps on header rows and the switch row land here and only rewrite the
                    // current log.
                    default:
                        break;
                }
                //输出
                logView.setText(output.toString());
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener, and it ends the activity.
        if (view == closeButton) {
            finish();
        }
    }

    /**
     * Maps each ListItem type onto one of three row layouts and reuses recycled views through
     * holders stored in their tags.
     */
    class ItemAdapter extends BaseAdapter {
        List<ListItem> items = new ArrayList<>();

        /**
         * These holder fields are reassigned on every getView call, so each refers only to the row
         * of that type bound most recently.
         */
        ContentHolder headerHolder = null;
        SwitchHolder switchHolder = null;
        ContentHolder textHolder = null;

        /**
         * These values are also what getItemViewType returns, so they must stay between 0 and
         * getViewTypeCount() - 1.
         */
        final int viewTypeHeader = 0x00;
        final int viewTypeSwitch = 0x01;
        final int viewTypeText = 0x02;

        public ItemAdapter(List<ListItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id; click handling reads items.get(position).itemId
            // instead.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both layout ids are resolved by name on every call. Header and text rows share the
            // tv_item layout but are styled differently.
            final int layoutItemTvId = findLayoutId("edf_panel_layout_tv_item");
            final int layoutItemId = findLayoutId("edf_panel_layout_item");
            int viewType = getItemViewType(position);
            switch (viewType) {
                case viewTypeHeader:
                    // ListView only hands back a recycled view of the same view type, so the tag
                    // cast in the else branch matches the holder created here.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(mActivity).inflate(layoutItemTvId, parent, false);
                        headerHolder = new ContentHolder();
                        headerHolder.contentView = convertView.findViewById(GetResUtils.getId(mActivity, "edf_panel_tv_content"));
                        // Header rows get a transparent, non-clickable content view; text rows
                        // keep the layout's own background.
                        headerHolder.contentView.setBackgroundColor(Color.TRANSPARENT);
                        headerHolder.contentView.setClickable(false);
                        convertView.setTag(headerHolder);
                    } else {
                        headerHolder = (ContentHolder) convertView.getTag();
                    }
                    //绑定数据
                    if (headerHolder != null) {
                        headerHolder.contentView.setText(items.get(position).text);
                        headerHolder.contentView.setTextColor(Color.BLACK);

                    }
                    break;
                case viewTypeSwitch:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(mActivity).inflate(layoutItemId, parent, false);
                        switchHolder = new SwitchHolder();
                        switchHolder.nameView = convertView.findViewById(GetResUtils.getId(mActivity, "edf_panel_switch_name"));
                        final Switch switchBtn = convertView.findViewById(GetResUtils.getId(mActivity, "edf_panel_switch"));
                        // Toggling the switch row (id 100) sets the global gray flag and saves it
                        // under grayVersionKey, in the same preference file as the device id.
                        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                //灰度切换
                                if (100 == items.get(position).itemId) {
                                    ConstantUtils.isGrayVersion = isChecked;
                                    SharedPreferencesUtils.saveValueToXML(mActivity, prefsFileName, grayVersionKey, ConstantUtils.isGrayVersion);

                                }
                            }
                        });
                        convertView.setTag(switchHolder);
                    } else {
                        switchHolder = (SwitchHolder) convertView.getTag();
                    }
                    //数据绑定
                    if (switchHolder != null) {
                        switchHolder.nameView.setText(items.get(position).text);
                    }
                    break;
                case viewTypeText:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(mActivity).inflate(layoutItemTvId, parent, false);
                        textHolder = new ContentHolder();
                        textHolder.contentView = convertView.findViewById(GetResUtils.getId(mActivity, "edf_panel_tv_content"));
                        convertView.setTag(textHolder);
                    } else {
                        textHolder = (ContentHolder) convertView.getTag();
                    }
                    //绑定数据
                    if (textHolder != null) {
                        textHolder.contentView.setText(items.get(position).text);
                    }
                    break;
                default:
                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // The size check avoids indexing an empty list. Type 1 maps to the switch layout, type
            // 2 to the text layout, and any other value to the header layout.
            if (items.size() > 0) {
                switch (items.get(position).type) {
                    case 0x01:
                        return viewTypeSwitch;
                    case 0x02:
                        return viewTypeText;
                    default:
                        return viewTypeHeader;
                }
            }
            return viewTypeHeader;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct view-type constants above, which is three.
            return 3;
        }
    }


    /**
     * type selects the row layout, text is what is displayed, and itemId selects the action in the
     * click handler.
     */
    static class ListItem {
        int type; //事件显示类型
        String text; //文本
        int itemId; //事件ID

        public ListItem(int type, String text, int itemId) {
            this.type = type;
            this.text = text;
            this.itemId = itemId;
        }
    }


    static class ContentHolder {
        public TextView contentView;
    }

    static class SwitchHolder {
        public TextView nameView;
    }

    /**
     * BaseActivity requires these loading hooks, but they do nothing in this panel.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void cancelLoading() {

    }
}

/*
 * Hosts the signed-in main screen. A drawer switches between fragments kept alive in one container
 * by hiding and showing them, and the toolbar, floating button and drawer header change to match.
 * On creation the activity may register the device, then fetches user info and checks for an
 * update. Server replies come back through onSuccess2 and onError, keyed by reqId. User info is
 * decoded and cached in AppCache and may start an authentication flow whose result is reported
 * back with verifyUaf. currentFragment and currentMenuId are state shared by every switch path,
 * which must keep them in step.
 */
package com.zenlevex.cloud.sign.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.model.Contract;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.fragment.AccountFragment;
import com.zenlevex.cloud.sign.fragment.ContractFragment;
import com.zenlevex.cloud.sign.fragment.MainFragment;
import com.zenlevex.cloud.sign.fragment.SettingsFragment;
import com.zenlevex.cloud.sign.receiver.DownloadReceiver;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.ResultCodes;
import com.zenlevex.cloud.sign.util.UafErrorMessages;
import com.zenlevex.cloud.sign.util.GzipUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.zenlevex.cloud.sign.view.Toolbar;
import com.zenlevex.uaf.sdk.FTUAFClientSDK;
import com.zenlevex.uaf.sdk.UAFCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登陆成功之后的主界面
 */
public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, SignApi.ResultCallback, UAFCallback {
    /**
     * Stays null until onInitResult reports a successful init; startUafAuth checks it to decide
     * whether the SDK must be initialised first.
     */
    FTUAFClientSDK uafClient;

    private static final String TAG=HomeActivity.class.getSimpleName();

    /**
     * The fragment now visible. Every switch hides it before showing or adding the next one, so it
     * must always point at the fragment on screen.
     */
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    /**
     * A transaction can be committed only once, so each switch begins a fresh one here instead of
     * reusing the old one.
     */
    private FragmentTransaction transaction;
    private MainFragment mainFragment;
    public ContractFragment contractFragment;
    private SettingsFragment settingsFragment;
    private AccountFragment accountFragment;

    /**
     * Id of the selected drawer item. It is 0 while the account page is shown, so that any drawer
     * item then counts as a change.
     */
    private int currentMenuId=R.id.menu_home;
    private CircleImageView headImage;
    /**
     * Set by openContract and read when the detail reply arrives, so that reply is paired with the
     * contract opened last.
     */
    private Contract selectedContract;
    /**
     * Non-null only after an update download has been started, which is what onDestroy checks
     * before unregistering.
     */
    private DownloadReceiver downloadReceiver;
    private FloatingActionButton fab;
    /**
     * Saved by startUafAuth so that onInitResult and onUAFResult, which run later, can use the
     * values from that call.
     */
    private String uafUser,uafType,uafChallenge;
    /**
     * Starts as the cached login account. A reqId 14 reply that turns on authentication replaces
     * it with the reply's email, and verifyUaf sends it.
     */
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the toolbar, drawer and floating
        // button.
        setContentView(R.layout.activity_home);
        initViews();
        //将HomeActivity实例交给CloudApplication
        ((CloudApplication) getApplication()).setHomeActivity(this);

        //管理分页之间的切换
        fragmentManager = getFragmentManager();
        //开始一个分页事务
        transaction = fragmentManager.beginTransaction();

        // The home fragment is added only once, here, and after that it is only hidden or shown;
        // onBackPressed and the home menu item rely on it existing.
        mainFragment=new MainFragment();
        currentFragment=mainFragment;

        transaction.add(R.id.fragment_content, mainFragment);
        transaction.commit();

        //接收初始化判断标志，判断是否需要向服务器发送在线通知。
        Intent inToHome=getIntent();
        boolean isOnline=CommonUtils.isNetworkAvailable(HomeActivity.this);
        // A missing extra reads as false, so the device is registered whenever the caller did not
        // mark the user as online and the network is up.
        if (!inToHome.getBooleanExtra("isUserOnline",false)&&isOnline){
            SignApi.registerDevice(((CloudApplication) getApplication()).getUdid(),
                    "1",this);
        }

        //获取已登录的用户登录账号（邮箱或者手机号）,及该用户的用户信息
        account= AppCache.getString("account");
        // Without a network, neither user info nor the update check is requested, so the drawer
        // shows only what initViews found in the cache.
        if (isOnline){
            SignApi.queryUserInfo(this);
            //检查是否有新版本
            SignApi.checkVersion(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if an update download was started, and unregistering a receiver
        // that was never registered would throw.
        if (downloadReceiver!=null){
            unregisterReceiver(downloadReceiver);
        }
        // Clears the application's reference so it no longer holds this destroyed activity, then
        // stops its client.
        CloudApplication.getInstance().setHomeActivity(null);
        CloudApplication.getInstance().stopClient();
    }

    /**
     * On failure only a toast is shown and uafClient stays null. On success the client is kept and
     * authentication starts at once with the challenge saved by startUafAuth.
     */
    @Override
    public void onInitResult(int code, String msg, FTUAFClientSDK client) {
        if (code != 0){
            showToast(msg);
        }else {
            uafClient = client;
            uafClient.uafAuth(this,uafChallenge);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Wires the drawer toggle to the toolbar, shows a cached head image if one was saved, makes
     * the drawer header open the account page and starts in the icon title mode that fits the home
     * fragment.
     */
    private void initViews(){
        Toolbar toolbar= (Toolbar) findViewById(R.id.home_toolbar);
        //设置抽屉开关
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(toggle);
        // syncState makes the toggle icon match whether the drawer is open or closed right now.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //设置抽屉头像
        View headerView=navigationView.getHeaderView(0);
        headImage=(CircleImageView) headerView.findViewById(R.id.drawer_header_imageView);
        Bitmap headBitmap= AppCache.getBitmap("headImg");
        if (headBitmap!=null){
            headImage.setImageBitmap(headBitmap);
        }

        //点击抽屉头部，显示个人信息页
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountPage();
            }
        });

        setTitleMode(1,null);
        //fab悬浮按钮
        fab = (FloatingActionButton) findViewById(R.id.fab);
    }

    /**
     * 动态设置toolbar的不同类型标题
     * @param cate 类型：1 图标，2 标题，其他 下拉框
     * @param title 标题内容
     */
    public void setTitleMode(int cate,String title){
        Toolbar toolbar= (Toolbar) findViewById(R.id.home_toolbar);
        TextView toolbar_text=(TextView) findViewById(R.id.home_toolbar_title);
        Spinner toolbar_spinner=(Spinner) findViewById(R.id.home_toolbar_spinner);
        // Mode 1 shows only the logo, and mode 2 shows only the title text with its compound
        // drawables cleared.
        if (cate==1){
            toolbar.setLogo(R.drawable.logo_white_home);
            toolbar_text.setVisibility(View.GONE);
            toolbar_spinner.setVisibility(View.GONE);
        }else if (cate==2){
            toolbar.setLogo(null);
            toolbar_text.setVisibility(View.VISIBLE);
            toolbar_text.setText(title);
            toolbar_text.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            toolbar_spinner.setVisibility(View.GONE);
        }else {
            toolbar.setLogo(null);
            toolbar_text.setVisibility(View.GONE);
            toolbar_spinner.setVisibility(View.VISIBLE);
            toolbar_text.setText(title);
        }
    }

    //处理网络请求结果
    @Override
    public void onSuccess2(int reqId, JSONObject obj) {
        //在回调方法onSuccess2或者onError中把加载进度框取消掉。
        dismissProgress();
        // The reqId 42 reply is read as version info: its field v is compared part by part with
        // the installed versionName, split on dots.
        if (reqId==42){
            try {
                //获取版本号和服务器上的版本号进行比较，进而作出相应判断
                PackageManager manager=getPackageManager();
                PackageInfo info=manager.getPackageInfo(getPackageName(),0);
                String[] serverVersion=obj.getString("v").split("\\."), localVersion=info.versionName.split("\\.");
                int newer=0;
                // Parts are compared as integers, a missing part counts as 0, and the loop stops
                // at the first difference. Example: server "1.10" against local "1.9" gives 1 vs 1
                // = 0, then 10 vs 9 = 1, so the dialog shows. Server "2.0" against local "2" stays
                // 0, so nothing shows.
                for (int i=0;newer==0&&i<Math.max(serverVersion.length,localVersion.length);i++){
                    newer=Integer.compare(i<serverVersion.length?Integer.parseInt(serverVersion[i]):0,i<localVersion.length?Integer.parseInt(localVersion[i]):0);
                }
                if (newer>0){
                    showUpdateDialog(obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (reqId==14){
            handleUserInfo(obj);
            // optInt gives 0 for a missing key, so authentication starts only when either flag is
            // exactly 1. The account field then takes the reply's email for the later verifyUaf
            // call.
            int facAcType=obj.optInt("faceacstate");
            if (facAcType==1||obj.optInt("uafacstate")==1){
                account=obj.optString("email");
                int readId=obj.optInt("id");
                ((CloudApplication)getApplicationContext()).startAuth(readId);
            }

        }else if(reqId==ResultCodes.REQUEST_DETAIL){
            // Relies on selectedContract set by openContract. A missing addresseelist reaches the
            // edit screen as the string "null", and other missing fields arrive as empty strings.
            JSONArray addresseelistarray=obj.optJSONArray("addresseelist");
            String mTitle=obj.optString("title");
            String mMesage=obj.optString("message");
            String mExpiredTime=obj.optString("expiredtime");
            String mWarnTime=obj.optString("warntime");
            String isOrder=obj.optString("isorder");
            String mContractNumber = obj.optString("contractnumber");
            Intent in=new Intent(HomeActivity.this,EditContractInfoActivity.class);
            in.putExtra("conId",selectedContract.id);
            in.putExtra("conName", selectedContract.name);
            in.putExtra("addresseelist", String.valueOf(addresseelistarray));
            in.putExtra("message", mMesage);
            in.putExtra("title", mTitle);
            in.putExtra("expiredtime", mExpiredTime);
            in.putExtra("warntime",mWarnTime);
            in.putExtra("isorder", isOrder);
            in.putExtra("contractnumber", mContractNumber);
            startActivity(in);
        }
    }

    @Override
    public void onError(int reqId, int code, String msg) {
        dismissProgress();
        // Failures for reqId 42 and 62 are only logged, the other listed requests show the
        // message, and an unlisted reqId gets no message; the progress is dismissed for all of
        // them first.
        if (reqId==6){
            showToast(msg);
        }else if (reqId==14){
            //获取用户信息失败
            showToast(msg);
        }else if (reqId==42){
            //检查更新失败
            Log.e(TAG,msg);
        }else if (reqId==50){
            showToast(msg);
        }else if (reqId==62){
            //uaf认证失败
            Log.e(TAG,"uaf认证失败！"+msg);
        }else if (reqId==ResultCodes.REQUEST_DETAIL){
            //获取合同详情失败
            showToast(msg);
        }
    }

    /**
     * 开始uaf认证，SDK未初始化时先初始化
     * @param type 认证类型
     * @param user 用户
     * @param challenge 认证数据
     */
    public void startUafAuth(String type, String user, String challenge){
        // The fields are stored before either branch, so the callbacks that run later use this
        // call's values.
        uafUser=user;
        uafType=type;
        uafChallenge=challenge;
        if (uafClient==null){
            // The client arrives later in onInitResult, which then authenticates with the saved
            // challenge, so this path makes one more callback hop.
            FTUAFClientSDK.initSDK(this,this);
        }else {
            uafClient.uafAuth(this,challenge);
        }
    }

    @Override
    public void onUAFResult(int code, String data) {
        // Every outcome is reported with verifyUaf. Success sends the SDK data behind a progress
        // dialog. Code 7 sends "-1". Any other code shows its message and sends "0".
        if(code== 0) {
            showProgress(null);
            SignApi.verifyUaf(account, uafType, uafUser, data, this);
        }else if( code == 7 ) {

            SignApi.verifyUaf(account, uafType, uafUser, "-1", this);
        } else {
            showToast(UafErrorMessages.getErrorMessage(code) );
            SignApi.verifyUaf(account, uafType, uafUser, "0", this);
        }
    }

    /**
     * 处理登录成功后返回的用户信息
     * @param obj 用户信息
     */
    public void handleUserInfo(JSONObject obj){
        // optString gives "" for a missing key, so a missing image is skipped below. The auth
        // state defaults to "0".
        String signImgData=obj.optString("signimg");
        String headImgData=obj.optString("headimg");
        String authState=obj.optString("realnameauthstate","0");
        JSONArray sealArray=obj.optJSONArray("sealimgs");
        //解压用户的印章图片集合
        if (sealArray!=null&&sealArray.length()>0){
            int sealCount=sealArray.length();
            // sealDatas and sealIds share indexes. An entry with an empty image keeps its id in
            // the list but leaves a null slot at the same index.
            byte[][] sealDatas=new byte[sealCount][];
            List<String> sealIds=new ArrayList<String>();
            for (int i=0;i<sealCount;i++){
                JSONObject sealObject=sealArray.optJSONObject(i);
                String sealImgString= (String) sealObject.opt("img");
                sealIds.add(String.valueOf(sealObject.optInt("id")));
                if (!TextUtils.isEmpty(sealImgString)){
                    sealDatas[i]=GzipUtils.decompress(Base64.decode(sealImgString,Base64.DEFAULT));
                }
            }
            //保存解压后的印章
            AppCache.saveSeals(sealIds,sealDatas);
            AppCache.saveUserSealIds(sealIds);
        }else {
            // With no seals in the reply, the cached seals are cleared, so seals from an earlier
            // login are not kept.
            AppCache.clearSeals();
        }
        //用户登录时，新创建的印章清空
        AppCache.clearNewAddSeals();
        //获取图片数据，并加以判断
        Bitmap headBitmap=null,signBitmap=null;
        // Each image is Base64 text of gzip data. It is decoded, then decompressed, then turned
        // into a Bitmap; a missing image leaves the bitmap null.
        if (!TextUtils.isEmpty(signImgData)){
            byte[] signImg=GzipUtils.decompress(Base64.decode(signImgData,Base64.DEFAULT));
            signBitmap= BitmapFactory.decodeByteArray(signImg,0,signImg.length);
        }
        if (!TextUtils.isEmpty(headImgData)){
            byte[] headImg=GzipUtils.decompress(Base64.decode(headImgData,Base64.DEFAULT));
            headBitmap=BitmapFactory.decodeByteArray(headImg,0,headImg.length);
        }
        //移除JSONObject中图片相关项，保存用户信息
        obj.remove("signimg");
        obj.remove("headimg");
        obj.remove("sealimgs");
        // The image keys are removed first, so the saved info holds only the non-image fields; the
        // decoded bitmaps are cached on their own below.
        AppCache.saveUserInfo(obj);
        // The raw server state is cached before the switch below remaps it. fabClick compares
        // against this raw value.
        AppCache.setRealNameAuthState(authState);
        AppCache.saveBitmap("headImg",headBitmap);
        AppCache.saveBitmap("signImg", signBitmap);
        AppCache.putString("dateformat",getDateFormat(obj.optInt("dateformat")));
        //抽屉信息
        String account=obj.optString("email");
        if (TextUtils.isEmpty(account)){
            account=obj.optString("phonesn");
        }
        String realname=obj.optString("realname");
        // The raw state is mapped in two steps, first to a display code and then to a label.
        // Example: raw "1" becomes "0", which shows the in-progress label. Raw "3" becomes "2",
        // which keeps the real name. Anything else, including the default "0", becomes "-1", which
        // shows the not-started label.
        switch (authState){
            case "1":
                authState= "0";
                break;
            case "2":
                authState="1";
                break;
            case "3":
                authState="2";
                break;
            default:
                authState="-1";
                break;
        }
        switch (authState){
            case "0":
                realname=getString(R.string.app_tips_real_name_auth_state_in);
                break;
            case "1":
                realname=getString(R.string.app_tips_real_name_auth_state_noPass);
                break;
            case "2":
                break;
            default:
                realname=getString(R.string.app_tips_real_name_auth_state_noBegin);
                break;
        }
        updateHeader(headBitmap,account,realname);

        //如果已创建用户信息界面则更新其内容
        if (accountFragment!=null){
            accountFragment.showAccountInfo(obj,signBitmap,headBitmap);
            accountFragment.initSealsPager();
        }
    }

    /**
     * 更新抽屉头部信息
     * @param headImg 头像
     * @param account 账号
     * @param realName 实名认证信息
     */
    public void updateHeader(Bitmap headImg,String account,String realName){
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerView=navigationView.getHeaderView(0);
        // A null image or an empty text leaves the header's current value in place.
        if (headImg!=null){
            headImage.setImageBitmap(headImg);
        }
        if (!TextUtils.isEmpty(account)){
            TextView tvAccount= (TextView) headerView.findViewById(R.id.drawer_header_account);
            tvAccount.setText(account);
        }
        if (!TextUtils.isEmpty(realName)){
            TextView tvRealName= (TextView) headerView.findViewById(R.id.drawer_header_realname);
            tvRealName.setText(realName);
        }
    }

    public void updateAccountImages(Bitmap headImg,Bitmap signImg){
        // Does nothing until the account page has been created, and each argument is applied only
        // when it is non-null.
        if (accountFragment!=null){
            if (headImg!=null){
                accountFragment.showAccountInfo(null,headImg,null);
            }
            if (signImg!=null){
               accountFragment.addSeal(signImg);
            }
        }
    }

    /**
     * 点击列表打开合同文档
     * @param conObj 参数
     */
    public void openContract(Contract conObj){
        selectedContract=conObj;
        // A contract with state above 0 opens directly in ContractActivity. Any other contract
        // first has its detail fetched, and the reply in onSuccess2 opens the edit screen.
        if (conObj.state>0){
            Intent in=new Intent(HomeActivity.this,ContractActivity.class);
            in.putExtra("conId",conObj.id);
            in.putExtra("conStatus",conObj.state);
            in.putExtra("conTime",conObj.get("conTime").toString());
            in.putExtra("conState", conObj.get("conState").toString());
            in.putExtra("conName",conObj.name);
            startActivity(in);
        }else {
             /*在此请求网络获取此合同的详细信息
                          获取参数整理好，显示到新的activity中*/
            SignApi.getDetail(conObj.id,this);
        }
    }

    /*
        抽屉menu的点击事件*/
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // 点击菜单时进行的界面切换
        int id=item.getItemId();
        // Choosing the current item again only closes the drawer, with no fragment transaction.
        if (id==currentMenuId){
            // 菜单项不变，关闭抽屉。
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        // isNeedAdd marks a fragment created just now, which must be added to the container rather
        // than shown.
        boolean isNeedAdd=false;
        Fragment toFragment = null;
        switch (id){
            case R.id.menu_home:
                toFragment=mainFragment;
                setTitleMode(1,null);
                fab.show();
                break;
            case R.id.menu_contract:
                fab.show();
                if (contractFragment==null){
                    contractFragment=new ContractFragment();
                    isNeedAdd=true;
                }
                setTitleMode(3,getString(R.string.app_ui_title_allContracts));
                toFragment=contractFragment;
                break;
            // Feedback and About open their own activities and return early, so the current
            // fragment and menu id stay unchanged.
            case R.id.menu_feedback:
                //发送意见反馈
                Intent toFeedBack =new Intent(HomeActivity.this,FeedbackActivity.class);
                startActivity(toFeedBack);
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                return true;
            case R.id.menu_info:
                //关于页
                Intent toAbout =new Intent(HomeActivity.this,AboutActivity.class);
                startActivity(toAbout);
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                return true;
            case R.id.menu_settings:
                if (settingsFragment==null){
                    settingsFragment=new SettingsFragment();
                    isNeedAdd=true;
                }
                setTitleMode(2,getString(R.string.app_ui_title_setting));
                fab.hide();
                toFragment=settingsFragment;
                break;
        }
        // The old fragment is hidden, not removed, so each fragment keeps its views and state
        // between switches.
        transaction=fragmentManager.beginTransaction();
        transaction.hide(currentFragment);
        if (isNeedAdd){
            transaction.add(R.id.fragment_content,toFragment);
        }else {
            transaction.show(toFragment);
        }
        transaction.commit();
        // Both fields must be updated after every committed switch, so that the next hide acts on
        // the fragment actually shown.
        currentMenuId=id;
        currentFragment=toFragment;
        // 点击菜单后关闭抽屉。
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /*
    * 切换主界面显示合同列表*/
    public void showContracts(int state){
        // Switches to the contract list from outside the drawer and creates the list on first use.
        // The state filter is applied before commit, and currentMenuId is set so that choosing the
        // contract item again only closes the drawer.
        transaction=fragmentManager.beginTransaction();
        transaction.hide(currentFragment);
        if (contractFragment==null){
            contractFragment=new ContractFragment();
            transaction.add(R.id.fragment_content,contractFragment);
        }else {
            transaction.show(contractFragment);
        }
        contractFragment.setStatusFilter(state);
        transaction.commit();
        currentFragment=contractFragment;
        currentMenuId=R.id.menu_contract;
        setTitleMode(3,"");
    }


    public void fabClick(View view){
        // Only the raw cached state "3", as saved by handleUserInfo, allows creating a contract.
        // Anything else, including a null state, shows a prompt instead.
        if (!"3".equals(AppCache.getRealNameAuthState())){
            showToast(getString(R.string.app_tips_pleaseRealnameAuthFrist));
        }else{
            Intent toCreate=new Intent(HomeActivity.this,CreateContractActivity.class);
            startActivity(toCreate);
        }
    }

    public void showAccountPage(){
        fab.hide();
        // When the account page is already shown, no transaction runs and only the drawer is
        // closed.
        if (currentFragment!=accountFragment){
            transaction=fragmentManager.beginTransaction();
            transaction.hide(currentFragment);
            if (accountFragment==null){
                accountFragment=new AccountFragment();
                transaction.add(R.id.fragment_content,accountFragment);
            }else {
                transaction.show(accountFragment);
            }
            transaction.commit();
            //切换当前Fragment
            currentFragment=accountFragment;
            //改变currentMenuId
            currentMenuId=0;

            //改变切换ToolBar图标文字
            setTitleMode(2,getString(R.string.app_ui_title_personalInfo));
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /*
           处理返回键
        */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, then returns to home from any other page, and leaves
        // the activity only from home.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            //抽屉展开，按下back关闭抽屉navigation
            drawer.closeDrawer(GravityCompat.START);
        } else if (currentMenuId!=R.id.menu_home){
            //菜单不为主界面，按下back显示主界面
            transaction=fragmentManager.beginTransaction();
            transaction.hide(currentFragment);
            transaction.show(mainFragment);
            transaction.commit();
            currentFragment=mainFragment;
            currentMenuId=R.id.menu_home;
            setTitleMode(1,null);
            fab.show();
        }else {
            super.onBackPressed();
        }
    }

    private void showUpdateDialog(final JSONObject verObj){
        final Dialog updateDialog=new Dialog(this,R.style.DialogStyle);
        updateDialog.show();
        Window wn=updateDialog.getWindow();
        // The dialog is 90% as wide as the shorter screen side, so a 1080-pixel side gives 972
        // pixels; its height wraps the content.
        wn.setLayout((int)(CommonUtils.getMinScreenSide(this)*0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        wn.setContentView(R.layout.dialog_confirm_layout);
        TextView tvTitle=(TextView) wn.findViewById(R.id.dialog_title);
        TextView tvTips= (TextView) wn.findViewById(R.id.dialog_tips);
        Button doUpdate= (Button) wn.findViewById(R.id.dialog_btn_ok);
        Button cancelUpdate=(Button) wn.findViewById(R.id.dialog_btn_cancel);
        String desc=verObj.optString("descp");
        tvTips.setText(desc);
        tvTitle.setText(R.string.app_ui_dialog_title_latestVersion);
        doUpdate.setText(R.string.app_ui_btn_updataNow);
        cancelUpdate.setText(R.string.app_ui_btn_updataNextTime);
        doUpdate.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                //使用下载管理下载安装包
                DownloadManager dm=(DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                String url=verObj.optString("url");
                DownloadManager.Request request=new DownloadManager.
                        Request(Uri.parse(url));
                // The APK goes to this app's external files folder under CloudSign and is named
                // from the server version, for example Cloudsign_1.10.apk.
                request.setDestinationInExternalFilesDir(HomeActivity.this, "CloudSign",
                        "Cloudsign_"+verObj.optString("v")+".apk");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                long downloadId=dm.enqueue(request);
                // The receiver is given the enqueue id and listens for download-complete
                // broadcasts; onDestroy unregisters it.
                downloadReceiver =new DownloadReceiver();
                downloadReceiver.setDownloadId(downloadId);
                IntentFilter intentFilter =new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                registerReceiver(downloadReceiver, intentFilter);
            }
        });
        cancelUpdate.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
    }
    /**
     * 根据不同的转换格式转换时间格式
     * @param format 日期转换格式
     * @return String类型的日期格式
     */
    public static String getDateFormat(int format){
        // This pattern is used for 0 and for any unlisted value, so 5 also gives yyyy-MM-dd; 1
        // gives yyyy.MM.dd and 2 gives MM/dd/yyyy.
        String formatString="yyyy-MM-dd";
        switch (format){
            case 0:
                break;
            case 1:
                formatString="yyyy.MM.dd";
                break;
            case 2:
                formatString="MM/dd/yyyy";
                break;
        }
        return formatString;
    }
}

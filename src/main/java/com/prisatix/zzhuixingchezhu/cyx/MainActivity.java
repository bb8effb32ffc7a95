/*
 * Serves as the home screen: a full-width header image above a pull-to-refresh grid of shop coupon
 * entries fetched from the IndexCoupon endpoint, plus a login/register strip shown only while no
 * userId is stored. Network callbacks store their results in userMsg or shopinfoList and send a
 * numbered message to the handler, which fills the grid, shows a toast or opens the car-number
 * dialog. Events on the default EventBus toggle the strip and reload data after login. Static
 * members let static methods post notifications and open push dialogs, so onCreate must run first.
 * A second back press within two seconds exits the process.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.igexin.sdk.PushManager;
import com.prisatix.adapter.ShopAdapter;
import com.prisatix.eneity.ShopInfo;
import com.prisatix.help.HandleEvent;
import com.prisatix.help.SharePreferenceUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prisatix.pub.Constants;
import com.prisatix.push.PushDemoReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends Activity implements  OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Set in onCreate to the most recently created instance; the static notification and dialog
     * methods use it as their Context.
     */
    public static MainActivity main;

    public static int getuiTag;
    /**
     * The notification state is static so getNotification can run without an instance;
     * mNotificationManager is only set once onCreate has run.
     */
    public static NotificationManager mNotificationManager;
    static NotificationCompat.Builder mBuilder;
    public static Notification mNotification;

    @ViewInject(R.id.leftImg)
    private ImageView leftImg;

    @ViewInject(R.id.messTV)
    private TextView messTV;

    @ViewInject(R.id.oneLin)
    private LinearLayout oneLin;

    @ViewInject(R.id.loginBtn)
    private Button loginBtn;

    @ViewInject(R.id.registerBtn)
    private Button registerBtn;

    /**
     * Screen width and the header image height that init derives from it.
     */
    int width,height;

    @ViewInject(R.id.homeLogoImg)
    private ImageView homeLogoImg;

    ProgressDialog progressDialog;

    @ViewInject(R.id.shopList)
    private PullToRefreshGridView shopList;

    ShopAdapter shopAdapter;
    /**
     * Replaced wholesale by the list from each successful coupon response; the handler wraps it in
     * a new adapter on message 1001.
     */
    List<ShopInfo.ShopEntity> shopinfoList=new ArrayList<ShopInfo.ShopEntity>();
    ShopInfo shopInfo=new ShopInfo();

    /**
     * Text passed to the handler: empty after a successful coupon load, otherwise the failure text
     * for the toast.
     */
    String userMsg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        main=this;
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Injection has to come after setContentView so the @ViewInject views can be found, and
        // before init, which uses them.
        x.view().inject(this);
        PushManager.getInstance().initialize(this.getApplicationContext()); //个推初始化
        // Balanced by the unregister in onDestroy; onUserEvent receives events from this point on.
        EventBus.getDefault().register(this);	//开启事件总线(EventBus)广播

        setCJS();		//设置标题栏背景
        init();

    }

    /*创建setContentView()同时调用*/
    public void setCJS() {
        // The translucent-status flag exists only from KitKat (API 19), matching the @TargetApi on
        // setTranslucentStatus; the tint manager then enables status-bar tinting and colours the
        // navigation bar with cjsColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintResource(R.color.cjsColor);
    }
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // are; setAttributes applies the change.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }



    public void init(){
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        // Integer math gives a 20:17 width-to-height box, and the division runs first: width 1080
        // gives 1080/20 = 54, times 17 = 918 pixels, while width 1079 gives 53 * 17 = 901.
        height = wm.getDefaultDisplay().getWidth()/20*17;
        ViewGroup.LayoutParams lp = homeLogoImg.getLayoutParams();
        lp.width = width;
        lp.height = height;
        homeLogoImg.setLayoutParams(lp);
        homeLogoImg.setScaleType(ImageView.ScaleType.FIT_XY);
        homeLogoImg.setBackgroundResource(R.drawable.home_logo);

        shopList.setOnItemClickListener(this);
        // OnRefreshListener2 handles pull-down and pull-up separately: pulling down reloads the
        // coupons, and pulling up only ends the refresh animation, so the list has no paging.
        shopList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The label shows the current date and abbreviated time as the last-update text.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 从网络中获取数据
                gainHomeCoupon();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                shopList.onRefreshComplete();
            }
        });


        /*未登录时显示登录/注册入口，已登录时隐藏并检查车架号*/
        String userId=SharePreferenceUtil.getFromSP(this, "userId");
        // With no stored userId the user counts as logged out: the coupons are requested and the
        // login/register strip is shown. With a userId the strip is hidden and the car-number
        // check runs after the coupon request.
        if(userId==null||"".equals(userId)){

            gainHomeCoupon();
            oneLin.setVisibility(View.VISIBLE);
        }else{

            oneLin.setVisibility(View.GONE);
            gainHomeCoupon();
            gainIfCarNumOK();	//判断车架号是否通过审核

        }


    }


    /*组件销毁的时候调用*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);	//关闭事件总线(EventBus)的广播
    }


    /**
     * EventBus Subscriber
     *
     * ThreadMode.MAIN：事件处理方法将会在UI线程中执行。
     * MainThread：事件处理方法将会在UI线程中执行。
     * ThreadMode.BACKGROUND事件处理放方法在非主线程中进行
     * ThreadMode.POSTING事件处理方法和事件处理放在同一个线程中进行
     * ThreadMode.ASYNC事件处理方法在单独线程中进行
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(HandleEvent event) {
        // Delivered on the main thread, so views can be changed directly. "showView", which
        // LoginActivity posts after login, repeats the logged-in branch of init; "hideView" shows
        // the strip again; "hideDialog" dismisses the side menu stored in the static dialog by
        // showDialog. Any other message is ignored.
        if("showView".equals(event.getMsg())){
            oneLin.setVisibility(View.GONE);
            gainHomeCoupon();
            gainIfCarNumOK();
        }else if("hideView".equals(event.getMsg())){
            oneLin.setVisibility(View.VISIBLE);
        }else if("hideDialog".equals(event.getMsg())){
            dialog.dismiss();
        }
    }


    /**
     * Every item opens ShopActivity; the tapped position and id are not passed on.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent=new Intent(MainActivity.this,ShopActivity.class);
        startActivity(intent);
    }







    //创建通知公告控件:
    public static void getNotification(){
        // Depends on main and mNotificationManager, both of which are set in onCreate.
        mBuilder = new NotificationCompat.Builder(main);
        // The content intent set here is replaced by the one set further down, so the launcher
        // intent is the one the notification keeps.
        mBuilder.setContentIntent(getDefaultIntent(Notification.FLAG_AUTO_CANCEL))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT) //设置该通知优先级
                .setOngoing(false)//ture，设置他为一个正在进行的通知，他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备
                .setSmallIcon(R.drawable.icon);
        mBuilder.setAutoCancel(true).setContentTitle("你有一条订单消息").setContentText("点击查看");
        Intent appIntent = new Intent(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The component is the package name plus getLocalClassName, which names this activity's
        // class inside the package; together with the launcher action and category, tapping the
        // notification acts like tapping the app icon.
        appIntent.setComponent(new ComponentName(main.getPackageName(), main.getPackageName() + "." + main.getLocalClassName()));
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(main, 0, appIntent, 0);
        mBuilder.setContentIntent(contentIntent);

        // Uses the fixed id 0, so a newer notification replaces the earlier one instead of
        // stacking.
        mNotificationManager.notify(0,mBuilder.build()); //推送通知

    }
    //通知栏点击跳转
    public static PendingIntent getDefaultIntent(int flags){
        // Wraps an empty Intent with request code 1 and passes the flags argument straight to
        // getActivity.
        return PendingIntent.getActivity(main, 1, new Intent(),flags);
    }






    /*定义全局变量dialog*/
    static Dialog dialog;

    public static void showGetui() {
        // payloadData is filled by PushDemoReceiver; while it is null, no dialog is shown.
        if(PushDemoReceiver.payloadData!=null){

            ifSureDialog(PushDemoReceiver.payloadData);
        }

    }

    /*显示推送消息对话框*/
    public static void ifSureDialog(final StringBuilder payloadData) {
        // This local dialog hides the static field, so the "hideDialog" event cannot dismiss it;
        // with outside touches disabled, only its own button closes it.
        final Dialog dialog = new Dialog(main, R.style.MyDialog);//不占用侧滑菜单的dialog
        dialog.setContentView(R.layout.show_dialog_gt);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = (WindowManager) main.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The width is 90% of the screen, for example 0.9 * 1080 = 972 pixels; the cast drops any
        // fraction.
        lp.width = (int) (0.9 * wm.getDefaultDisplay().getWidth());

        TextView titleTV=(TextView) dialog.findViewById(R.id.titleTV);
        titleTV.setText(payloadData);

        Button sureBtn=(Button) dialog.findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /*弹出登录框*/
    public void LoginDialog(){
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.show_login_dialog);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        lp.width = (int) (0.9 * wm.getDefaultDisplay().getWidth());

        TextView cancleTV=(TextView) dialog.findViewById(R.id.cancleTV);
        cancleTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Both buttons of this dialog only dismiss it; neither one starts a login.
        TextView sureTV=(TextView) dialog.findViewById(R.id.sureTV);
        sureTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }



    /*弹出车架号提示框*/
    public void carNumDialog(){
        // Shown by the handler on message 1005, which is sent when the Check endpoint reports code
        // 1.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.show_carnum_dialog);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        lp.width = (int) (0.9 * wm.getDefaultDisplay().getWidth());

        TextView sureTV=(TextView) dialog.findViewById(R.id.sureTV);
        sureTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shared by every navigation branch in this class; each use overwrites it.
     */
    Intent intent=null;

    /**
     * xUtils binds these ids to this method during inject. The side-menu rows use onClick instead
     * because they belong to a dialog created later.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.loginBtn,R.id.registerBtn,R.id.leftImg})
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.leftImg://左侧点击按钮


                showDialog();
                break;

            case R.id.loginBtn://登录

                intent=new Intent(this,LoginActivity.class);
                startActivity(intent);
                break;

            case R.id.registerBtn://注册

                intent=new Intent(this,RegisterActivity.class);
                startActivity(intent);
                break;
        }
    }



    private RelativeLayout oneRel,twoRel,threeRel,fourRel,fiveRel,sixRel;
    private LinearLayout rightLin;


    /*显示对话框*/
    public void showDialog(){
        // Each call assigns the static dialog, so onClick and the "hideDialog" event always act on
        // the menu opened most recently.
        dialog = new Dialog(this,R.style.MyDialog);
        dialog.setContentView(R.layout.left_dialog);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimBottom);//---设置窗口弹出动画
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = getWindowManager();
        // The menu spans the full screen width.
        lp.width=wm.getDefaultDisplay().getWidth();
        window.setAttributes(lp);

        // These row fields point at the views of the latest menu and are filled again each time
        // the menu opens.
        oneRel=(RelativeLayout)dialog.findViewById(R.id.oneRel);
        twoRel=(RelativeLayout)dialog.findViewById(R.id.twoRel);
        threeRel=(RelativeLayout)dialog.findViewById(R.id.threeRel);
        fourRel=(RelativeLayout)dialog.findViewById(R.id.fourRel);
        fiveRel=(RelativeLayout)dialog.findViewById(R.id.fiveRel);
        sixRel=(RelativeLayout)dialog.findViewById(R.id.sixRel);
        rightLin=(LinearLayout)dialog.findViewById(R.id.rightLin);

        // All rows are routed to onClick, which is why this activity implements OnClickListener.
        oneRel.setOnClickListener(this);
        twoRel.setOnClickListener(this);
        threeRel.setOnClickListener(this);
        fourRel.setOnClickListener(this);
        fiveRel.setOnClickListener(this);
        sixRel.setOnClickListener(this);
        rightLin.setOnClickListener(this);

        dialog.show();
    }

    /**
     * Handles the side-menu rows. Only oneRel and rightLin close the menu; the other rows start
     * their screen and leave the menu open behind it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oneRel://悬浮头像界面

                dialog.dismiss();

                break;

            case R.id.twoRel://代充值

                intent=new Intent(MainActivity.this,AgencyActivity.class);
                startActivity(intent);
                break;

            case R.id.threeRel://电子券

                intent=new Intent(MainActivity.this,VoucherActivity.class);
                startActivity(intent);
                break;

            case R.id.fourRel://个人中心

                // The personal centre needs a stored userId; without one, the login screen opens
                // instead.
                String userId=SharePreferenceUtil.getFromSP(this, "userId");
                if(userId==null||"".equals(userId)){
                    intent=new Intent(MainActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else{
                    intent=new Intent(MainActivity.this,CenterActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.fiveRel://设置

                intent=new Intent(MainActivity.this,SetUpActivity.class);
                startActivity(intent);
                break;

            case R.id.rightLin://关闭侧滑菜单

                dialog.dismiss();
                break;

            case R.id.sixRel://门店点

                intent=new Intent(MainActivity.this,ShopActivity.class);
                startActivity(intent);
                break;
        }
    }



    /*配置接口数据*/
    Handler handler=new Handler(){
        // Each message first cancels any progress dialog; the 1006 and 100 sent by the car-number
        // check have no case, so they do nothing else.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (progressDialog != null) {
                progressDialog.cancel();
            }
            switch(msg.what){

                case 1005:  //弹出验证车架号对话框

                    carNumDialog();

                    break;

                case 1001://成功

                    // A new adapter is made for each load because shopinfoList is replaced rather
                    // than changed in place.
                    shopAdapter=new ShopAdapter(MainActivity.this,shopinfoList);
                    shopList.setAdapter(shopAdapter);
                    shopList.onRefreshComplete();
                    shopAdapter.notifyDataSetChanged();

                    //非空为提醒
                    if(!"".equals(userMsg)){
                        // In the flow shown here, gainHomeCoupon clears userMsg just before
                        // sending 1001, so the grid branch is the one that runs.
                        messTV.setText(userMsg);
                        messTV.setVisibility(View.VISIBLE);
                        shopList.setVisibility(View.GONE);
                    }else{
                        messTV.setVisibility(View.GONE);
                        shopList.setVisibility(View.VISIBLE);
                    }
                    break;

                case 1002://失败
                    // Stops the refresh spinner so that a failed pull-down does not keep spinning.
                    shopList.onRefreshComplete();
                    Toast.makeText(MainActivity.this, userMsg, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };



    /*首页兑用券*/
    public void gainHomeCoupon(){
        RequestParams params=new RequestParams(Constants.SERVERURL+"/Api/IndexCoupon.ashx");
        // Sends whatever userId is stored; the logged-out path in init calls this method too.
        params.addQueryStringParameter("userid", SharePreferenceUtil.getFromSP(this, "userId"));
        x.http().get(params, new Callback.CommonCallback<String>(){

            @Override
            public void onError(Throwable throwable, boolean b) {
                userMsg="失 败";
                handler.sendEmptyMessage(1002);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {

                Log.e("httpResult===首页抵用券",result+"");
                try {
                    // Catching Exception means bad JSON that gson cannot parse is reported the
                    // same way as a res other than 1.
                    shopInfo=Constants.gson.fromJson(result, ShopInfo.class);
                    if(shopInfo.getRes()==1){
                        userMsg="";
                        // Written in the network callback and read by the handler once message
                        // 1001 arrives.
                        shopinfoList=shopInfo.getElements();
                        handler.sendEmptyMessage(1001);
                    }else{
                        userMsg="失 败";
                        handler.sendEmptyMessage(1002);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    userMsg="失 败";
                    handler.sendEmptyMessage(1002);
                }
            }
        });
    }




    /*用户是否存在,以及车架号是否通过审核*/
    public void gainIfCarNumOK(){
        // Errors and cancellations are ignored here, so a failed check produces no dialog and no
        // toast.
        RequestParams params=new RequestParams(Constants.SERVERURL+"/Api/Check.ashx");
        params.addQueryStringParameter("userid", SharePreferenceUtil.getFromSP(this, "userId"));
        x.http().get(params, new Callback.CommonCallback<String>(){

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {

                Log.e("httpResult===车架号是否通过审核接口",result+"");
                try {
                    JSONObject json=new JSONObject(result);
                    // res 1 with code 1 opens the car-number dialog through 1005; res 1 with any
                    // other code sends 1006; any other res sends 100.
                    int res=json.getInt("res");
                    if(res==1){

                        int code=json.getInt("code");
                        if(code==1){
                            handler.sendEmptyMessage(1005);
                        }else{
                            handler.sendEmptyMessage(1006);

                        }
                    }else{
                        handler.sendEmptyMessage(100);
                    }
                } catch (Exception e) {
                    // Parse failures are only logged.
                    e.printStackTrace();
                }
            }
        });
    }


   /* ****************************************************************************
   * *************************重写按钮——返回按钮**************************************
   * ****************************************************************************
   */

    private static boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is intercepted; auto-repeats, whose repeat count is
        // above 0, fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            exitByClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * isExit is static, so the armed state outlives this instance until the timer clears it.
     * Example: a press at 0 s arms it and shows the toast; a second press at 1.5 s exits; a press
     * at 2.5 s only arms it again.
     */
    private void exitByClick() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            finish();
            // System.exit ends the whole process, not just this activity.
            System.exit(0);
        }
    }
}

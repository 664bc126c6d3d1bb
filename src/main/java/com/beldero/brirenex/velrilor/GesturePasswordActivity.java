/*
 * Runs a 3x3 lock pattern screen that either creates a gesture password, drawn twice for
 * confirmation, or checks one. onCreate picks a mode from the intent extras or, failing those,
 * from stored preferences. It then prepares the view with resetLockPattern or
 * loginWithLockpattern. lockResult receives each drawn pattern and steps through creation using
 * the flags resetPaterrn and listernLock. Patterns travel as digit strings that JSON requests to
 * the native bridge encode or decode, and every outcome goes out through setReturnCallback, which
 * sends a JSON message and then finishes the activity.
 */
package com.beldero.brirenex.velrilor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldero.brirenex.velrilor.external.Point;
import com.zuoye.app.R;

import java.util.ArrayList;
import java.util.List;

import org.BrireNex.lib.Cocos2dxActivity;
import org.BrireNex.lib.VTBuglyLog;
import org.json.JSONException;
import org.json.JSONObject;

public class GesturePasswordActivity extends Activity implements View.OnClickListener, LockPatternView.LockPatternListerner {
    private final static String TAG = "GesturePassword";
    /**
     * Values of the intent extra "type"; any other value, including a missing one, leaves the
     * screen in the preference-driven default mode.
     */
    public final static int GesturePasswordTypeNew = 0;
    public final static int GesturePasswordTypeVerify = 1;

    /**
     * Action codes placed in the "action" field of the JSON sent by setReturnCallback.
     */
    private final static int GesturePasswordCallbackTypeNew = 0;
    private final static int GesturePasswordCallbackTypeVerify = 1;
    private final static int GesturePasswordCallbackTypeResetConntection = 2;
    private final static int GesturePasswordCallbackTypeNewPassword = 3;

    /**
     * Internal modes held in m_mode: server check, check against a decoded password, creation, or
     * preference-driven default.
     */
    private final static int GesturePasswordServerVerify = 10;
    private final static int GesturePasswordLocalVerify = 11;
    private final static int GesturePasswordNew = 12;
    private final static int GesturePasswordDefault = 13;

    private SmartApplication mApplication;

    private boolean mhasLock;

    private Handler mHandler;

    private String mGesturePassword;
    /**
     * True while the first entry of a new pattern is awaited.
     */
    private boolean resetPaterrn = false;
    /**
     * True while the confirming second entry of a new pattern is awaited.
     */
    private boolean listernLock = false;
    /**
     * Set once a result has been sent, so the up button does not send a second creation result.
     */
    private boolean mHasCallback = false;

    /**
     * Attempts left in local verification; refreshLockStatus shows it and then decrements it.
     */
    private int retryTimes = 0;

    int m_mode = GesturePasswordDefault;

    private LockPatternView mLockPatternView;
    private Button mLogin2Btn;
    private TextView mLockInfo;
    private LinearLayout mLockLayout;

    /**
     * Caller's request id, echoed back in every callback JSON.
     */
    private String m_sID = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGesturePassword = "";
        mApplication = (SmartApplication) getApplication();

        setContentView(R.layout.welcome);

        VTBuglyLog.d(TAG, "onCreate!!");

        setupStatuBar(this);

        setTitle("手势密码");
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.gesture_color));

        mLockLayout = findViewById(R.id.locklayout);
        mLockPatternView = findViewById(R.id.lockpattern);
        mLockPatternView.setLockPatternListern(this);
        mLockInfo = findViewById(R.id.lockinfo);
        mLogin2Btn = findViewById(R.id.login2);
        mLogin2Btn.setOnClickListener(this);

        mHandler = new Handler();

        Intent intent = getIntent();
        if( null != intent )
        {
        	// Defaults to -1 when the extra is missing, which matches neither case and keeps the
        	// default mode.
        	int type = intent.getIntExtra("type", -1);
        	// String concatenation turns a missing extra into the text "null" rather than null.
        	m_sID = "" + intent.getStringExtra("id");
        	switch (type)
        	{
        	case GesturePasswordTypeNew:{
	    		m_mode = GesturePasswordNew;

	    		getActionBar().setDisplayHomeAsUpEnabled(true);
        	}break;
            case GesturePasswordTypeVerify:{
                // Here too a missing extra becomes "null", so only an explicitly empty password
                // selects server verification.
                String password = "" + intent.getStringExtra("password");
                if( password.length() == 0 )
                {
                	m_mode = GesturePasswordServerVerify;
                }
                else
                {
                	m_mode = GesturePasswordLocalVerify;
                    mGesturePassword = decodeGesturePassword(password);
                    // A decoded password needs 4 to 9 digits, at most one per cell of the 3x3
                    // grid; otherwise the caller is told to reset and the activity finishes.
                    if( mGesturePassword.length() < 4 || mGesturePassword.length() > 9 )
                    {
                    	setReturnCallback(GesturePasswordCallbackTypeResetConntection, "密码格式不正确");
                    }
                    else
                    {
                    	// Defaults to 3 attempts when the caller gives no count.
                    	retryTimes = intent.getIntExtra("times", 3);
                    }
                }
           }break;
        	}
        }
        // Read in every mode, but only the default mode below consults it.
        mhasLock = mApplication.getPrefernces().getBoolean("LOCK_PATTERN", false);
        switch( m_mode )
        {
        case GesturePasswordServerVerify:
        	loginWithLockpattern();
        	break;
        case GesturePasswordLocalVerify:
        	loginWithLockpattern();
        	break;
        case GesturePasswordNew:
        	resetLockPattern();
        	break;
        case GesturePasswordDefault:
        	if( mhasLock )
        	{
        		// The stored digit string becomes the expected pattern as is, without decoding.
        		mGesturePassword = mApplication.getPrefernces().getString("LOCK_SETIING", "");
        		loginWithLockpattern();
        	}
        	else
        	{
        		resetLockPattern();
        	}
        	break;
        default:
        	VTBuglyLog.e(TAG, "ERROR, unknow define!!");
        }
        
    }

    /**
     * Asks the native side to decode by sending {"type":"decode","password":...} and returns its
     * reply, or an empty string if the JSON cannot be built.
     */
    public String decodeGesturePassword(String password)
    {
		String s = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "decode");
			jsonObject.put("password", password);

			s = Cocos2dxActivity.callUniteFuncFromJni(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
    }
    
    /**
     * Mirror of decodeGesturePassword with type "encode"; it is applied to digit strings from
     * patternsave before they are sent out.
     */
    public String encodeGesturePassword(String password) {
		String s = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "encode");
			jsonObject.put("password", password);

			s = Cocos2dxActivity.callUniteFuncFromJni(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

    /**
     * Reports an outcome as {"type":"gesturepassword","action","content","id"} through the bridge;
     * the activity finishes afterwards even if building the JSON failed.
     */
    private void setReturnCallback(int action, String content)
    {
    	JSONObject objectlist = new JSONObject();
    	try
    	{
    		objectlist.put("type", "gesturepassword");
    		objectlist.put("action", action);
    		objectlist.put("content", content);
    		objectlist.put("id", m_sID);
    		
    		// Set before the bridge call, so the up-button handler treats the result as already
    		// sent.
    		mHasCallback = true;
    		Cocos2dxActivity.callUniteFuncFromJni2(objectlist.toString());
    	} catch (JSONException e)
    	{
    		e.printStackTrace();
    	} 

    	gotoMainActivity();
    }
    
    /**
     * Only Lollipop and later can have the status bar color set; older versions just log.
     */
    protected void setupStatuBar(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS and FLAG_TRANSLUCENT_NAVIGATION flags:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(0x60000000);
        } else {
            VTBuglyLog.d(TAG, "not support setupStatusBar");
        }
    }

    /**
     * Switches the screen to creation: the first-entry flag is raised, the login button is hidden
     * and the retry count is cleared.
     */
    private void resetLockPattern()
    {
    	mLockLayout.setVisibility(View.VISIBLE);
        mLockInfo.setText("创建手势密码");
        mLockInfo.setTextColor(getResources().getColor(R.color.gesture_status_color));
        mLogin2Btn.setVisibility(View.INVISIBLE);
        resetPaterrn = true;
        mLockPatternView.setPracticeMode(true);
        mLockPatternView.invalidate();
        retryTimes = 0;
    }
    /**
     * Sets up verification: the stored digits become the expected pattern of a 3-column grid,
     * matching the row*3+column code. With an empty password, as in server mode, no pattern is set
     * and lockResult sends whatever is drawn.
     */
    private void loginWithLockpattern()
    {
    	VTBuglyLog.d(TAG, "mGesturePassword = " + mGesturePassword);
        List<Point> points = stringTopattern(mGesturePassword);
        mLockPatternView.setGridLength(3);
        mLockPatternView.setPracticeMode(true);
        mLockLayout.setVisibility(View.VISIBLE);
        mLockInfo.setTextColor(getResources().getColor(R.color.gesture_status_color));
        mLogin2Btn.setVisibility(View.VISIBLE);
        mLockPatternView.invalidate();
        if (points.size() > 0)
            mLockPatternView.setPattern(points);
        refreshLockStatus();
    }
    /**
     * Only local verification shows a count, and the number shown is one more than what remains
     * afterwards. With the default 3, the screen opens at 3 (2 left), a wrong try shows 2 (1
     * left), another shows 1 (0 left), and the next wrong try ends with a reset callback, so three
     * tries in all.
     */
    private void refreshLockStatus()
    {
    	if( m_mode == GesturePasswordLocalVerify )
    	{
    		mLockInfo.setText("请输入手势密码, 还有" + retryTimes + "次机会");
    		retryTimes--;
    	}
    	mLockInfo.setTextColor(getResources().getColor(R.color.gesture_status_color));
    }
    
    /**
     * Only finishes the activity; results reach the caller through the bridge message sent
     * beforehand.
     */
    private void gotoMainActivity()
    {
    	finish();
    }

    /**
     * In creation mode the up button reports a New result with empty content, at most once, which
     * finishes the screen; the super call runs either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
            	if( !mHasCallback && m_mode == GesturePasswordNew)
            	{
            		setReturnCallback(GesturePasswordCallbackTypeNew, "");
            	}
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The login2 button, visible only in verification, asks the caller to reset the connection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login2:
                setReturnCallback(GesturePasswordCallbackTypeResetConntection, "");
                break;
        }
    }
    /**
     * Encodes each point as one digit y*3+x in drawing order, so (x=2, y=1) gives 5 and the top
     * row drawn left to right gives "012".
     */
    private String patternsave(List<Point> pattern){
        String codes = "";
        for(int i = 0; i < pattern.size(); i++ ){
            int x = pattern.get(i).x;
            int y = pattern.get(i).y;
            int code = y * 3 + x;
            codes += code;
        }
        return codes;
    }
    /**
     * Inverse of patternsave: the digit 5 gives x=5%3=2 and y=5/3=1. A character that is not a
     * digit stops the parse, clears the stored pattern and returns the points read so far; an
     * empty string gives an empty list.
     */
    private List<Point> stringTopattern(String str){
        List<Point> pattern = new ArrayList<Point>();
        try {
            String s;
            int code;
            int x;
            int y;
            if (str.length() > 0) {
                for (int i = 0; i < str.length(); i++) {
                    s = str.substring(i, i + 1);
                    code = Integer.parseInt(s);
                    x = code % 3;
                    y = code / 3;
                    pattern.add(new Point(x, y));
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            savePrefernce("");
        }
        return pattern;
    }
    /**
     * An empty code also clears the LOCK_PATTERN flag; commit writes both values synchronously.
     */
    private void savePrefernce(String code)
    {
        SharedPreferences.Editor editor = mApplication.getPrefernces().edit();
        editor.putString("LOCK_SETIING", code);
        mhasLock = code.length() == 0 ? false : true;
        editor.putBoolean("LOCK_PATTERN", mhasLock);
        editor.commit();
    }

    /**
     * Back is swallowed, so the screen closes only through a callback or through the up button in
     * creation mode.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	if( keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		return true;
    	}
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * In server mode any drawn pattern is encoded and sent without being checked here.
     */
    public void lockResult(List<Point> pattern, boolean result){
    	if( m_mode == GesturePasswordServerVerify )
    	{
    		String sCode = patternsave(pattern);
    		setReturnCallback(GesturePasswordCallbackTypeNew, encodeGesturePassword(sCode));
    	}
    	else if (listernLock || resetPaterrn) {
            if (listernLock) {        //第2次输入手势
                if (result) {        //判断前后可以滑动手势是否一致
                    VTBuglyLog.d(TAG, "手势设置成功");
                    mLockInfo.setText("手势密码创建成功");
                    setReturnCallback(GesturePasswordCallbackTypeNew, encodeGesturePassword(patternsave(pattern)));
                } else {
                    VTBuglyLog.d(TAG, "前后手势不一致,请重新设置");
                    mLockInfo.setText("两次手势不一致，请重新输入");
                    mLockInfo.setTextColor(Color.RED);
                	// A mismatch returns to the first-entry step rather than ending the screen.
                	resetPaterrn = true;
                    mLockPatternView.clearCurrentPattern();
                }
                listernLock = false;
            }
            else if( resetPaterrn )
            {
                // With a grid length of 3, fewer than 4 points are rejected and the message asks
                // for 4.
                if ((pattern.size() - 1) < mLockPatternView.getGridLength()) {
                    mLockInfo.setTextColor(Color.RED);
                    mLockInfo.setText("至少需要" + (mLockPatternView.getGridLength() + 1) + "个点!");
                } else {
                    resetPaterrn = false;
                    listernLock = true;
                    // A separate list becomes the expected pattern for the confirming entry.
                    List<Point> points = new ArrayList<Point>();
                    points.addAll(pattern);
                    VTBuglyLog.d(TAG, "进入手势设置");
                    mLockPatternView.setPattern(points);
                    mLockInfo.setText("再输入上一次手势");
                    mLockInfo.setTextColor(getResources().getColor(R.color.gesture_status_color));
                }
            }
        } else {
            // Plain verification, either local or preference-driven.
            if (result) {
                mLockInfo.setText("解锁成功");
                setReturnCallback(GesturePasswordCallbackTypeVerify, "");
            }
            else
            {
            	mLockInfo.setTextColor(Color.RED);
            	mLockInfo.setText("手势密码错误");
            	
            	// Only local mode has a limit; the default mode lets the user retry without end.
            	if( m_mode == GesturePasswordLocalVerify && retryTimes == 0)
            	{
            		setReturnCallback(GesturePasswordCallbackTypeResetConntection, "");
            	}
            	else
            	{
	            	// The red error stays for 400 ms before refreshLockStatus restores the prompt
	            	// and, in local mode, takes one more try off the count.
	            	mHandler.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                    	refreshLockStatus();
	                    }
	                }, 400);
            	}
            }

        }
    }
}

/*
 * Shows a full-screen lock screen as an overlay window added through the WindowManager, with a
 * clock, a date, background and mask images, and a four-digit keypad whose keys can carry photos
 * cut to a chosen shape. onCreate reads every setting from the default SharedPreferences, inflates
 * the layout into wrapperView, wires up the keypad and the swipe gestures, starts a thread that
 * refreshes the clock each second, and only then adds wrapperView to the window manager. Unlocking
 * happens in SwipeRight when no PIN is enabled, or in checkPassword when the typed digits match
 * the stored value; both finish the activity, remove the overlay and start MyService. srtPwd,
 * chkLenth and the four dot views together hold the keypad's state.
 */
package mineren.lockscreen.smart;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActivityMain extends Activity {
	Timer timer;
	/**
	 * Clock thread running CountDownRunner; started in onCreate and interrupted in onDestroy.
	 */
	Thread myThread;
	
	TextView txtDate,txtName,txtSlide,txtTime,txtTimeAm;
	TextView dot1,dot2,dot3,dot4;
	
	Typeface faceAll,faceAll2;
	LinearLayout linPwdMain;
	ImageView img_mask;
	
	/**
	 * Digits typed so far. It is kept in step with chkLenth, which counts them from 0 to 4, and
	 * both are reset together on erase or after a wrong fourth digit.
	 */
	String srtPwd="";
	int chkLenth=0;
	/**
	 * Both arrays are indexed by digit: keyImageIds holds the key images and keyViewIds holds the
	 * tappable key views.
	 */
	int[] keyImageIds = {R.id.num0,R.id.num1,R.id.num2,R.id.num3,R.id.num4,R.id.num5,R.id.num6,R.id.num7,R.id.num8,R.id.num9};
	int[] keyViewIds = {R.id.txt0,R.id.txt1,R.id.txt2,R.id.txt3,R.id.txt4,R.id.txt5,R.id.txt6,R.id.txt7,R.id.txt8,R.id.txt9};
	
	SharedPreferences sharedPrefs;    
	
	/**
	 * Pages of the lock screen; SwipeLeft moves forward through them and SwipeRight moves back.
	 */
	ViewFlipper page;
	Animation animFlipInForeward, animFlipOutForeward, animFlipInBackward, animFlipOutBackward;
	int chkL=1,chkR=0;
	/**
	 * Root of the overlay, inflated in onCreate and added to winMan. Every view lookup in this
	 * class goes through it rather than through an activity content view.
	 */
	private RelativeLayout wrapperView; 
	private WindowManager winMan; 
	private Window window; 
	/**
	 * Built with MyGestureDetector and fed both by the layout's touch listener and by the
	 * activity's onTouchEvent.
	 */
	private GestureDetector gestureDetector;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View decorView = getWindow().getDecorView();
		// Immersive flags that hide the status and navigation bars; the same set is applied to
		// wrapperView below on KitKat and later.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
		decorView.setSystemUiVisibility(uiOptions);

        // Full-screen overlay parameters: the system-error window type draws above other apps,
        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key input focus, and the translucent
        // format lets transparent areas of the layout show through.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
        		WindowManager.LayoutParams.MATCH_PARENT,
        		WindowManager.LayoutParams.MATCH_PARENT,
        		WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Kept in a field so SwipeRight and checkPassword can remove the same overlay view later.
        winMan = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
        wrapperView= new RelativeLayout(getBaseContext());
        getWindow().setAttributes(params);
		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			wrapperView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		// setSystemUiVisibility replaces the flags rather than adding to them, so on KitKat and
		// later this call supersedes the fullscreen-only flag set just above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wrapperView.setSystemUiVisibility(uiOptions);
		}
        
        // The layout goes into wrapperView instead of the activity's content, which is why every
        // findViewById below is called on wrapperView.
        View.inflate(this, R.layout.activity_main_1, wrapperView);
        
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// MyService is started here only when CHK_ENABLE is 1; when the key was never saved the
		// default 0 keeps it off.
		if (sharedPrefs.getInt("CHK_ENABLE", 0)==1) {			
			startService(new Intent(this, MyService.class));	
		}
		onAttachedToWindow();
	    // Must follow the sharedPrefs assignment, because setPassCode and makeMaskImage read the
	    // PASS_KEY and PASS_SHAPE entries from it.
	    setPassCode(keyImageIds);
	    
	    // PASS_SHAPE, default 1, picks one of 25 frame drawables for all ten key views; a value
	    // outside 1 to 25 matches no case and leaves the layout's own backgrounds.
	    int passShape = sharedPrefs.getInt("PASS_SHAPE", 1);
	      
	      switch (passShape) {
			case 1:
				setPassKey(keyViewIds, R.drawable.btn_frame1);
				break;
			case 2:
				setPassKey(keyViewIds, R.drawable.btn_frame2);	
				break;
			case 3:
				setPassKey(keyViewIds, R.drawable.btn_frame3);
				break;
			case 4:
				setPassKey(keyViewIds, R.drawable.btn_frame4);
				break;
			case 5:
				setPassKey(keyViewIds, R.drawable.btn_frame5);
				break;
			case 6:
				setPassKey(keyViewIds, R.drawable.btn_frame6);
				break;
			case 7:
				setPassKey(keyViewIds, R.drawable.btn_frame7);
				break;
			case 8:
				setPassKey(keyViewIds, R.drawable.btn_frame8);
				break;
			case 9:
				setPassKey(keyViewIds, R.drawable.btn_frame9);
				break;
			case 10:
				setPassKey(keyViewIds, R.drawable.btn_frame10);
				break;
			case 11:
				setPassKey(keyViewIds, R.drawable.btn_frame11);
				break;
			case 12:
				setPassKey(keyViewIds, R.drawable.btn_frame12);
				break;
			case 13:
				setPassKey(keyViewIds, R.drawable.btn_frame13);
				break;
			case 14:
				setPassKey(keyViewIds, R.drawable.btn_frame14);
				break;
			case 15:
				setPassKey(keyViewIds, R.drawable.btn_frame15);
				break;
			case 16:
				setPassKey(keyViewIds, R.drawable.btn_frame16);
				break;
			case 17:
				setPassKey(keyViewIds, R.drawable.btn_frame17);
				break;
			case 18:
				setPassKey(keyViewIds, R.drawable.btn_frame18);
				break;
			case 19:
				setPassKey(keyViewIds, R.drawable.btn_frame19);
				break;
			case 20:
				setPassKey(keyViewIds, R.drawable.btn_frame20);
				break;
			case 21:
				setPassKey(keyViewIds, R.drawable.btn_frame21);
				break;
			case 22:
				setPassKey(keyViewIds, R.drawable.btn_frame22);
				break;
			case 23:
				setPassKey(keyViewIds, R.drawable.btn_frame23);
				break;
			case 24:
				setPassKey(keyViewIds, R.drawable.btn_frame24);
				break;
			case 25:
				setPassKey(keyViewIds, R.drawable.btn_frame25);
				break;
			}
		
		final RelativeLayout rel =(RelativeLayout)wrapperView.findViewById(R.id.relativeLayout);
		final ImageView img_main_bg =(ImageView)wrapperView.findViewById(R.id.img_main_bg);
		
		linPwdMain =(LinearLayout)wrapperView.findViewById(R.id.linPwdMain);
		
		// The font file named in SET_TIME_FONT is loaded from the app's assets, with
		// Roboto-Thin.ttf when the setting is absent.
		faceAll = Typeface.createFromAsset(getAssets(), sharedPrefs.getString("SET_TIME_FONT","Roboto-Thin.ttf"));
     	txtSlide =(TextView)wrapperView.findViewById(R.id.txtScHelp);
     	txtSlide.setTypeface(faceAll);
     	animFlipInForeward = AnimationUtils.loadAnimation(this, R.anim.flipin);
	    animFlipOutForeward = AnimationUtils.loadAnimation(this, R.anim.flipout);
	    animFlipInBackward = AnimationUtils.loadAnimation(this, R.anim.flipin_reverse);
	    animFlipOutBackward = AnimationUtils.loadAnimation(this, R.anim.flipout_reverse);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		img_mask=(ImageView)wrapperView.findViewById(R.id.img_mask);
		txtTime =(TextView)wrapperView.findViewById(R.id.txtScTime);
     	txtTimeAm =(TextView)wrapperView.findViewById(R.id.txtScTimeAm);
	    txtDate =(TextView)wrapperView.findViewById(R.id.txtScDate);
	    txtName =(TextView)wrapperView.findViewById(R.id.txtScName);
	   
	    page= (ViewFlipper) wrapperView.findViewById(R.id.flipper);
		// Child 1 is shown first, so the first showPrevious in SwipeRight moves to child 0.
		page.setDisplayedChild(1);
	     
	    dot1=(TextView)wrapperView.findViewById(R.id.dot1);
	    dot2=(TextView)wrapperView.findViewById(R.id.dot2);
		dot3=(TextView)wrapperView.findViewById(R.id.dot3);
		dot4=(TextView)wrapperView.findViewById(R.id.dot4);
		
	    // CHK_Back 1, the default, uses the theme image stored as Base64 under CHK_THEME, or the
	    // built-in theme_back drawable when that string is empty; any other value uses the user's
	    // photo from BACK_PHOTO instead.
	    if (sharedPrefs.getInt("CHK_Back", 1)==1) {
			String str_path=sharedPrefs.getString("CHK_THEME", "");
		    
		    if (!str_path.equalsIgnoreCase("")) {
				Bitmap bit=decodeFromBase64(str_path);
				img_main_bg.setImageBitmap(bit);
			} else {
				img_main_bg.setBackgroundResource(R.drawable.theme_back);
			}			
		} else {
			Bitmap newBit = null;
			try {
				// A missing BACK_PHOTO passes null into decodeBase64, where Base64.decode throws
				// NullPointerException; that and an OutOfMemoryError are caught, leaving newBit
				// null.
				newBit = decodeBase64(sharedPrefs.getString("BACK_PHOTO", null));
			} catch (OutOfMemoryError e) {
			} catch (NullPointerException e) {
			}
			Drawable drawable = new BitmapDrawable(getResources(), newBit);
			img_main_bg.setBackgroundDrawable(drawable);
		}
		
			
		// The mask image is shown only when ENB_MASK is 1 and MASK_PHOTO holds data; in every
		// other case it is set to GONE so it takes no space.
		if (sharedPrefs.getInt("ENB_MASK", 1)==1) {
			String str_path=sharedPrefs.getString("MASK_PHOTO", "");  
	    	if (!str_path.equalsIgnoreCase("")) {
				Bitmap bit=decodeFromBase64(str_path);
				img_mask.setImageBitmap(bit);
			} else {
				img_mask.setVisibility(View.GONE);
			}
		} else {
			img_mask.setVisibility(View.GONE);
		}
		
		
		if (sharedPrefs.getInt("CHK_ENABLE_TIME", 1)==1) {
			txtTime.setVisibility(View.VISIBLE);
			txtTimeAm.setVisibility(View.VISIBLE);
		} else{
			txtTime.setVisibility(View.GONE);
			txtTimeAm.setVisibility(View.GONE);
		}
		// The time and its suffix view share one colour, white by default.
		txtTime.setTextColor(sharedPrefs.getInt("SET_TIME_COLOR", Color.WHITE));
		txtTimeAm.setTextColor(sharedPrefs.getInt("SET_TIME_COLOR", Color.WHITE));
		faceAll = Typeface.createFromAsset(getAssets(), sharedPrefs.getString("SET_TIME_FONT","Roboto-Thin.ttf"));
		faceAll2 = Typeface.createFromAsset(getAssets(), sharedPrefs.getString("SET_TIME_FONT","Roboto-Thin.ttf"));
		txtTime.setTypeface(faceAll2);
		txtTimeAm.setTypeface(faceAll2);
		
		if (sharedPrefs.getInt("CHK_ENABLE_DATE", 1)==1) {
			txtDate.setVisibility(View.VISIBLE);
		} else {
			txtDate.setVisibility(View.GONE);
		}
		txtDate.setTextColor(sharedPrefs.getInt("SET_DATE_COLOR", Color.WHITE));
		txtDate.setTypeface(faceAll);
		
		// Large and extra-large screens get bigger clock text; other screens keep the sizes from
		// the layout.
		if (isTablet(this)){
			txtTime.setTextSize(120);
			txtTimeAm.setTextSize(35);
		}
		
		// The keypad is visible only when CHK_ENABLE_PWD is 1. SwipeRight reads the same flag to
		// decide whether a swipe alone unlocks.
		if(sharedPrefs.getInt("CHK_ENABLE_PWD", 0)==1){
			linPwdMain.setVisibility(View.VISIBLE);
		}else{
			linPwdMain.setVisibility(View.GONE);
		}
		
		// Started only after txtTime, txtTimeAm and txtDate are looked up, since every tick of
		// doWork writes to them.
		Runnable myRunnableThread = new CountDownRunner();
		myThread = new Thread(myRunnableThread);
	    myThread.start();
	    // Each key view txtN forwards the id of its matching image numN to imgPass, which switches
	    // on image ids rather than on the tapped view.
	    final View btn0=wrapperView.findViewById(R.id.txt0);
	    btn0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					imgPass(R.id.num0);
			}
		});
	    
	    final View btn1=wrapperView.findViewById(R.id.txt1);
	    btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					imgPass(R.id.num1);
			}
		});
	    
	    final View btn2=wrapperView.findViewById(R.id.txt2);
	    btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					imgPass(R.id.num2);
			}
		});
	    
	    final View btn3=wrapperView.findViewById(R.id.txt3);
	    btn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					imgPass(R.id.num3);
			}
		});
	    
	    final View btn4=wrapperView.findViewById(R.id.txt4);
	    btn4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					imgPass(R.id.num4);
			}
		});
	    
	    final View btn5=wrapperView.findViewById(R.id.txt5);
	    btn5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					imgPass(R.id.num5);
			}
		});
	    
	    final View btn6=wrapperView.findViewById(R.id.txt6);
	    btn6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					imgPass(R.id.num6);
			}
		});
	    
	    final View btn7=wrapperView.findViewById(R.id.txt7);
	    btn7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					imgPass(R.id.num7);
			}
		});
	    
	    final View btn8=wrapperView.findViewById(R.id.txt8);
	    btn8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					imgPass(R.id.num8);
			}
		});
	    
	    final View btn9=wrapperView.findViewById(R.id.txt9);
	    btn9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					imgPass(R.id.num9);
			}
		});
	    
	    // Erase is routed through imgPass like the digits, where it clears the typed code and all
	    // four dots.
	    final View btnErase=wrapperView.findViewById(R.id.numErase);
	    btnErase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					imgPass(R.id.numErase);
			}
		});
	    
		gestureDetector = new GestureDetector(new MyGestureDetector());
	    gestureListener = new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) { 
	            	
	            	// MyGestureDetector.onDown returns true, so the listener claims the down event
	            	// and keeps receiving the move and up events that a fling needs.
	            	boolean flag=gestureDetector.onTouchEvent(event);
	                boolean flag2=false;
	                if (flag)
	                	flag2=gestureDetector.onTouchEvent(event);
	                else
	                	flag2=false;
	                return flag2;
	            }
	     };
	     
	     rel.setOnTouchListener(gestureListener); 
	     // The overlay appears only here, after every view inside it has been configured.
	     winMan.addView(wrapperView, params);
	}
	GestureDetector.SimpleOnGestureListener simpleOnGestureListener
    = new GestureDetector.SimpleOnGestureListener() {

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	            float velocityY) {
	        float sensitvity = 50;
	        if((e1.getX() - e2.getX()) > sensitvity){
	            //right to left swipe
	        	if(chkL==0){
		        	SwipeLeft();
		        	chkL=1;chkR=0;
		        }
	        }else if((e2.getX() - e1.getX()) > sensitvity){
	            //left to right swipe
	        	if(chkR==0){
	        	   SwipeRight();
	        	   chkL=0;chkR=1;
	        	}
	        }
	        return true;
	    }

	};

	View.OnTouchListener gestureListener;
	/**
	 * A fling counts as a horizontal swipe when its vertical travel is at most 250 px and it
	 * covers more than 120 px horizontally at over 200 px/s. For example, a fling from x=400 to
	 * x=200 with 30 px of vertical drift and velocityX of -900 calls SwipeLeft; the same fling
	 * with 300 px of vertical drift does nothing.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener { 
	    @Override 
	     public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
	         try {
	        	if (Math.abs(e1.getY() - e2.getY()) <= 250) {

	         		// on right to left fling
	         		if ((e1.getX() - e2.getX() > 120) && Math.abs(velocityX) > 200) {
	         			
	     	                SwipeLeft();
	         		}// on left to right fling
	         		else if ((e2.getX() - e1.getX() > 120) && Math.abs(velocityX) > 200) {
	            			
	            			SwipeRight();
	     	         }
	         	}
	         } catch (Exception e) {
	                
	         }
	         // Returns false even after a swipe, so the touch listener and onTouchEvent report the
	         // fling as unhandled.
	         return false; 
	         }
	         @Override 
	         public boolean onDown(MotionEvent e) {
	         
	         return true; 
	         }
	  } 
	/**
	 * Touches that reach the activity instead of a view go through the same detector, with the
	 * same double feed as the layout's touch listener.
	 */
	@Override
	       public boolean onTouchEvent(MotionEvent event) {
	             boolean flag=gestureDetector.onTouchEvent(event);
	             boolean flag2=false;
	             if (flag)
	                     flag2=gestureDetector.onTouchEvent(event);
	             else
	                     flag2=false;
	             return flag2;
	    }
	
	// Decodes a Base64 string into a bitmap
		public static Bitmap decodeBase64(String input) {
			// BitmapFactory returns null when the decoded bytes are not an image.
			byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
			return BitmapFactory
					.decodeByteArray(decodedByte, 0, decodedByte.length);
		}
		
		  
	/**
	 * Flips back with the reverse animations. With the PIN off (CHK_ENABLE_PWD 0, the default) the
	 * swipe itself unlocks by finishing, removing the overlay and starting MyService; with the PIN
	 * on it only changes the page, and unlocking is left to checkPassword.
	 */
	private void SwipeRight() {
		page.setInAnimation(animFlipInBackward);
		page.setOutAnimation(animFlipOutBackward);
		page.showPrevious();
		
		if(sharedPrefs.getInt("CHK_ENABLE_PWD", 0)==0){		
						
			finish();
			winMan.removeView(wrapperView);          
			startService(new Intent(getApplicationContext(), MyService.class));
			
		}
	 }
	/**
	 * Flips forward with the forward animations; this direction never unlocks.
	 */
	private void SwipeLeft() {
			page.setInAnimation(animFlipInForeward);
	        page.setOutAnimation(animFlipOutForeward);
	        page.showNext();
	}	 
	/**
	 * Calls doWork once a second until the thread is interrupted. An interrupt during sleep clears
	 * the interrupted flag, so it is set again to make the while condition end the loop; any other
	 * exception is ignored and the loop goes on.
	 */
	class CountDownRunner implements Runnable {
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					doWork();
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}
	public void doWork() {
		// Views may only be changed on the UI thread, so the clock update is posted there from the
		// background thread.
		runOnUiThread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				try {
					Date dt = new Date();
					int hours = dt.getHours();
					int minutes = dt.getMinutes();
					 DateFormat df;

					int seconds = dt.getSeconds();
					String curTime = hours + ":" + String.format("%02d", minutes);
					// SET_TIME_FORMATE 0, the default, shows the 12-hour "hh:mm" with the AM/PM
					// marker; any other value shows unpadded 24-hour hours with padded minutes,
					// and the seconds in the suffix view. At 9:05:07 in the evening, mode 0 gives
					// "09:05" and " PM", and other modes give "21:05" and " 7".
					if (sharedPrefs.getInt("SET_TIME_FORMATE", 0)==0) {
						df = new SimpleDateFormat("hh:mm");
						
						String time = df.format(Calendar.getInstance().getTime());
						df = new SimpleDateFormat("a");
						String time2 = df.format(Calendar.getInstance().getTime());
						txtTime.setText(time);
						txtTimeAm.setText(" "+time2);
					}else{
						txtTime.setText(curTime);
						txtTimeAm.setText(" "+seconds);
					}
					
					// The date is shown as the abbreviated weekday, day of month, abbreviated
					// month and four-digit year, in the device's default locale.
					df = new SimpleDateFormat("EEE, d MMM, yyyy");
					String date = df.format(Calendar.getInstance().getTime());
					txtDate.setText(date);
				} catch (Exception e) {
				}
			}
		});
	}
	/**
	 * Each digit press appends at most four digits in total. fillDot runs before chkLenth is
	 * incremented, so the first digit lights dot1 and the fourth lights dot4.
	 */
	public void imgPass(int v){
		switch (v) {
		case R.id.num1:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "1";
				fillDot();
				chkLenth++;
				checkPassword(srtPwd);
			}
			break;
		case R.id.num2:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "2";
				fillDot();
				chkLenth++;
				checkPassword(srtPwd);
			}
			break;
		case R.id.num3:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "3";
				fillDot();
				chkLenth++;
				checkPassword(srtPwd);
			}
			break;
		case R.id.num4:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "4";
				fillDot();
				chkLenth++;
				checkPassword(srtPwd);
			}
			break;
		case R.id.num5:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "5";
				fillDot();
				chkLenth++;
				checkPassword(srtPwd);
			}
			break;
		case R.id.num6:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "6";
				fillDot();
				chkLenth++;
				checkPassword(srtPwd);
			}
			break;
		case R.id.num7:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "7";
				fillDot();
				chkLenth++;
				checkPassword(srtPwd);
			}
			break;
		case R.id.num8:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "8";
				fillDot();
				chkLenth++;
				checkPassword(srtPwd);
			}
			break;
		case R.id.num9:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "9";
				fillDot();
				chkLenth++;
				checkPassword(srtPwd);
			}
			break;
		case R.id.num0:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "0";
				fillDot();
				chkLenth++;
				checkPassword(srtPwd);
			}
			break;
		// Erase needs no length check: it resets srtPwd, chkLenth and the dots even when nothing
		// has been typed.
		case R.id.numErase:
			srtPwd = "";
			chkLenth = 0;
			clearDots();
			break;
		}
	}
	/**
	 * Lights the dot for the position being filled, so it must run before chkLenth is incremented;
	 * chkLenth 4 matches no branch and changes nothing.
	 */
	public void fillDot() {
		if (chkLenth == 0) {
			dot1.setBackgroundResource(R.drawable.password_dot1);
		}
		if (chkLenth == 1) {
			dot2.setBackgroundResource(R.drawable.password_dot1);
		}
		if (chkLenth == 2) {
			dot3.setBackgroundResource(R.drawable.password_dot1);
		}
		if (chkLenth == 3) {
			dot4.setBackgroundResource(R.drawable.password_dot1);
		}
	}

	/**
	 * Sets all four dots back to the empty drawable; used by erase and after a wrong fourth digit.
	 */
	public void clearDots() {
		dot1.setBackgroundResource(R.drawable.password_dot2);
		dot2.setBackgroundResource(R.drawable.password_dot2);
		dot3.setBackgroundResource(R.drawable.password_dot2);
		dot4.setBackgroundResource(R.drawable.password_dot2);
	}
	
	public void checkPassword(String srt) {
		// The check runs after every digit, so a stored password shorter than four digits unlocks
		// as soon as it is typed. SET_PASSWORD holds the code's hash, or the code itself where it
		// was stored before hashing; if it was never saved, the default in this call is compared
		// instead. The comparison uses the srtPwd field, not the srt argument.
		String storedPwd = sharedPrefs.getString("SET_PASSWORD", "1234");
		// A match unlocks the same way SwipeRight does: finish the activity, remove the overlay
		// and start MyService.
		if (storedPwd.equals(srtPwd) || storedPwd.equals(ActivitySetting.hashPassword(srtPwd))) {
			finish();
			winMan.removeView(wrapperView); 
			startService(new Intent(getApplicationContext(), MyService.class));
		} else {
			// A wrong code is cleared only once four digits are in. With a stored 1234, typing 1,
			// 2, 3 keeps the partial code and three lit dots, and a fourth digit of 5 gives
			// "1235", which fails and resets everything.
			if (srtPwd.length()==4) {
				srtPwd = "";
				chkLenth = 0;
				clearDots();
			}
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returns true for the listed volume, power and home keys so the event stops here; every
		// other key returns false without being passed to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
		        event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ||
		        event.getKeyCode() == KeyEvent.KEYCODE_POWER ||
		        event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
		        event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE ||
		        event.getKeyCode() == KeyEvent.KEYCODE_HOME ||
		         event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
		        // disable keys
		        return true;
		}
		return false;
	}
	/**
	 * keyImageIds index i is the digit itself. The photo for digit i is stored as Base64 under
	 * "PASS_KEY" + i and is applied only when that key exists.
	 */
	public void setPassCode(int[] keyImageIds) {
		
		for (int i = 0; i < keyImageIds.length; i++) {			
			ImageView img = (ImageView) wrapperView.findViewById(keyImageIds[i]);			
			// decodeBase64 returns null when the stored data is not an image, and makeMaskImage
			// then shows a toast instead of changing that key.
			if (sharedPrefs.getString("PASS_KEY" + i, null) != null) { 				
				Bitmap bitm = decodeBase64(sharedPrefs.getString("PASS_KEY" + i, null));
				makeMaskImage(img, bitm);
			}
		}
	}
	/**
	 * Applies one frame drawable to all ten key views; each id must belong to a TextView, or the
	 * cast fails.
	 */
	public void setPassKey(int[] keyViewIds, int id) {
		
		for (int i = 0; i < keyViewIds.length; i++) {
			TextView txt = (TextView) wrapperView.findViewById(keyViewIds[i]);			
			txt.setBackgroundResource(id);
		}
	}
	/**
	 * For a non-null photo, picks the mask and frame for PASS_SHAPE, stretches the photo to the
	 * mask's size and composites them, then sets the frame drawable as the background behind the
	 * result. A 640x480 photo with a 100x100 mask becomes 100x100, ignoring its aspect ratio.
	 */
	public void makeMaskImage(ImageView mImageView, Bitmap icon) {
		if (icon == null) {
			Toast.makeText(this, "Please take image first", Toast.LENGTH_SHORT).show();
		} else {
			Bitmap mask = null;
			Bitmap original = icon;
			int idFrame = 0;
			
			int passShape = sharedPrefs.getInt("PASS_SHAPE", 1);           
			switch (passShape) {
			case 1:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_1);
				idFrame = R.drawable.frame1;
				break;
			case 2:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_2);
				idFrame = R.drawable.frame2;
				break;
			case 3:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_3);
				idFrame = R.drawable.frame3;
				break;
			case 4:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_4);
				idFrame = R.drawable.frame4;
				break;
			case 5:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_5);
				idFrame = R.drawable.frame5;
				break;
			case 6:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_6);
				idFrame = R.drawable.frame6;
				break;
			case 7:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_7);
				idFrame = R.drawable.frame7;
				break;
			case 8:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_8);
				idFrame = R.drawable.frame8;
				break;
			case 9:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_9);
				idFrame = R.drawable.frame9;
				break;
			case 10:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_10);
				idFrame = R.drawable.frame10;
				break;
			case 11:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_11);
				idFrame = R.drawable.frame11;
				break;
			case 12:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_12);
				idFrame = R.drawable.frame12;
				break;
			case 13:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_13);
				idFrame = R.drawable.frame13;
				break;
			case 14:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_14);
				idFrame = R.drawable.frame14;
				break;
			case 15:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_15);
				idFrame = R.drawable.frame15;
				break;
			case 16:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_16);
				idFrame = R.drawable.frame16;
				break;
			case 17:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_17);
				idFrame = R.drawable.frame17;
				break;
			case 18:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_18);
				idFrame = R.drawable.frame18;
				break;
			case 19:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_19);
				idFrame = R.drawable.frame19;
				break;
			case 20:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_20);
				idFrame = R.drawable.frame20;
				break;
			case 21:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_21);
				idFrame = R.drawable.frame21;
				break;
			case 22:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_22);
				idFrame = R.drawable.frame22;
				break;
			case 23:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_23);
				idFrame = R.drawable.frame23;
				break;
			case 24:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_24);
				idFrame = R.drawable.frame24;
				break;
			case 25:
				mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_25);
				idFrame = R.drawable.frame25;
				break;
			}
			
			// Scaling first makes the photo and the mask line up pixel for pixel at the origin for
			// the compositing below.
			original = Bitmap.createScaledBitmap(original, mask.getWidth(), mask.getHeight(), false);
			Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(result);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// Order matters: the photo is drawn first as the destination, then the mask with
			// DST_IN keeps photo pixels only where the mask is opaque, scaling their alpha by the
			// mask's alpha.
			mCanvas.drawBitmap(original,0, 0, null);
			mCanvas.drawBitmap(mask, 0, 0, paint);
			paint.setXfermode(null);
			mImageView.setImageBitmap(result);
			// FIT_XY stretches the mask-sized result over the whole key image.
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageView.setBackgroundResource(idFrame);
		}
	}
	@Override
	protected void onDestroy() {
		// Ends the clock thread, which would otherwise run on and hold this activity.
		myThread.interrupt();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // disable home and back keys
	       if(keyCode == KeyEvent.KEYCODE_HOME || KeyEvent.KEYCODE_BACK == keyCode)
	           return false;
	        return super.onKeyDown(keyCode, event);
	    }
	/**
	 * Same decoding as decodeBase64; used for the theme and mask images. Invalid Base64 throws
	 * IllegalArgumentException, and valid Base64 that is not an image yields null.
	 */
	public static Bitmap decodeFromBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}	
	public boolean isTablet(Context context) {
	    // The size bits of screenLayout are isolated with SCREENLAYOUT_SIZE_MASK; only the LARGE
	    // or XLARGE classes count as a tablet, so small and normal screens return false.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
}

/*
 * Runs the settings screen of a lock-screen app: it reads toggle flags and Base64-encoded preview
 * images from the default shared preferences, shows them in the views, and writes changes back as
 * the user taps. The lock toggle starts or stops MyService and brightens or dims the password row,
 * while the password toggle only flips its own flag when the lock is on. The password dialog saves
 * a SHA-256 hash of the entered passcode under SET_PASSWORD. The theme and passcode buttons open
 * other activities, showing a loaded interstitial ad first and doing the navigation in the ad's
 * close callback, chosen through next_view. onResume redraws both previews so images picked in
 * those other screens appear on return.
 */
package mineren.lockscreen.smart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import mineren.lockscreen.smart.datamodel.GetDataService;

public class ActivitySetting extends AppCompatActivity {
    /**
     * Key of a boolean flag kept in a separate preferences file named after the package, not in
     * the default preferences used by the rest of this class; only checkNewInstall reads or sets
     * it.
     */
    private static String INSTALL_PREF = "PASS_PREF";
    // Views of the setting_activity layout
    LinearLayout lin_enable_lock, lin_enable_password;
    ImageView swt_enable_lock, swt_enable_pass, img_theme, img_passcode;
    TextView txt_title, txt_enable_lock, txt_enable_pass;
    Typeface type;
    Button btn_set_password, btn_set_theme, btn_set_passcode;
    // Password Dialog
    Dialog mDialog;
    // SharedPreference
    SharedPreferences sharedPrefs;
    Context mContext;
    private InterstitialAd mInterstitialAd;
    /**
     * Destination picked by the last theme or passcode button click: 1 opens ActivitySetTheme and
     * 2 opens ActivitySingleTouchImageView. The ad close listener reads it, so each button sets it
     * before calling show(); the default 0 opens nothing.
     */
    int next_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_activity);

        //show Ad...............................
        mInterstitialAd = new InterstitialAd(this);
        // The ad object is created whether or not ads are active, so the isLoaded calls in the
        // button handlers never hit null; when ads are off it is never loaded, and the buttons
        // navigate directly.
        if (MineRen_Const.isActive_adMob) {

            // Any exception from the ad setup is caught and ignored, so the rest of onCreate still
            // runs and the screen works without ads.
            try {
                mInterstitialAd.setAdUnitId(MineRen_Const.FB_INTRESTITIAL_AD_PUB_ID);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Starts loading the next ad as soon as one is dismissed, so a later
                        // button click can show another.
                        requestNewInterstitial();
                        // Does the navigation that the button click skipped when it showed the ad
                        // instead; these intents must stay the same as the ones built in the
                        // button handlers.
                        if (next_view == 1) {
                            Intent themeIntent = new Intent(ActivitySetting.this, ActivitySetTheme.class);
                            themeIntent.putExtra("select_tab", 0);
                            themeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(themeIntent);

                        } else if (next_view == 2) {
                            Intent themeIntent = new Intent(ActivitySetting.this, ActivitySingleTouchImageView.class);
                            themeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(themeIntent);
                        }
                    }
                });

                // First load; until it completes isLoaded returns false and button clicks go
                // straight to the next screen.
                requestNewInterstitial();

            } catch (Exception e) {
            }
        }
        //End show Ad................................................................

        // getting the context of the activity
        mContext = this;
        // starting the background service.........................................
        Intent service1 = new Intent(mContext, GetDataService.class);
        // Started on every creation of this screen, whatever the lock toggle says.
        mContext.startService(service1);
        // end starting service.....................................................

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Records the current display width in pixels each time the screen is created; commit()
        // writes synchronously on the UI thread, and this class never reads the value back.
        sharedPrefs.edit().putInt("screenWidth", getResources().getDisplayMetrics().widthPixels).commit();
        // Code for Change text font
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_enable_lock = (TextView) findViewById(R.id.txt_enable_lock);
        txt_enable_pass = (TextView) findViewById(R.id.txt_enable_pass);
        // Typeface shared by the text views
        type = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        txt_title.setTypeface(type);
        txt_enable_lock.setTypeface(type);
        txt_enable_pass.setTypeface(type);
        // end font text...................................................................

        lin_enable_lock = (LinearLayout) findViewById(R.id.lin_enable_lock);
        lin_enable_password = (LinearLayout) findViewById(R.id.lin_enable_password);

        swt_enable_lock = (ImageView) findViewById(R.id.swt_enable_lock);
        swt_enable_pass = (ImageView) findViewById(R.id.swt_enable_pass);

        img_theme = (ImageView) findViewById(R.id.img_theme);
        img_passcode = (ImageView) findViewById(R.id.img_passcode);

        btn_set_password = (Button) findViewById(R.id.btn_set_password);
        btn_set_theme = (Button) findViewById(R.id.btn_set_theme);
        btn_set_passcode = (Button) findViewById(R.id.btn_set_passcode);

        // A missing DISP_MASK counts as 1, so the preview comes from DISP_IMAGE when that string
        // is non-empty; for any other mask value, or an empty string, the bundled theme_back
        // drawable is shown.
        if (sharedPrefs.getInt("DISP_MASK", 1) == 1) {
            String str_path = sharedPrefs.getString("DISP_IMAGE", "");
            if (!str_path.equalsIgnoreCase("")) {
                Bitmap bit = decodeFromBase64(str_path);
                img_theme.setImageBitmap(bit);
            } else {
                img_theme.setImageResource(R.drawable.theme_back);
            }

        } else {
            img_theme.setImageResource(R.drawable.theme_back);
        }

        // image set for passcode Image
        if (sharedPrefs.getInt("PASSCODE_MASK", 1) == 1) {
            // Same rule as the theme preview, using PASSCODE_MASK and PASSCODE_IMAGE, with
            // theme_back drawn behind a decoded image. onResume repeats this with a different
            // background, and Android always calls onResume after onCreate, so the onResume result
            // is what stays on screen.
            String str_path = sharedPrefs.getString("PASSCODE_IMAGE", "");

            if (!str_path.equalsIgnoreCase("")) {
                Bitmap bit = decodeFromBase64(str_path);
                img_passcode.setImageBitmap(bit);
                img_passcode.setBackgroundResource(R.drawable.theme_back);
            } else {
                img_passcode.setImageResource(R.drawable.theme_back);
            }
        } else {
            img_passcode.setImageResource(R.drawable.theme_back);
        }

        // CHK_ENABLE defaults to 0, so a fresh install starts with the lock off. When it is 1, the
        // password row and set button are fully opaque and clickable and MyService is started;
        // otherwise they are dimmed to 0.4 alpha, made unclickable, and the service is stopped.
        // The click handlers below produce the same two states.
        if (sharedPrefs.getInt("CHK_ENABLE", 0) == 1) {
            swt_enable_lock.setImageResource(R.drawable.check);
            lin_enable_password.setAlpha(1);
            lin_enable_password.setClickable(true);
            swt_enable_pass.setClickable(true);
            btn_set_password.setClickable(true);
            btn_set_password.setAlpha(1);

            // Screen lock service started................................
            startService(new Intent(this, MyService.class));

        } else {
            swt_enable_lock.setImageResource(R.drawable.uncheck);
            lin_enable_password.setAlpha((float) 0.4);
            lin_enable_password.setClickable(false);
            swt_enable_pass.setClickable(false);
            btn_set_password.setClickable(false);
            btn_set_password.setAlpha((float) 0.4);

            // screen lock service stopped................
            stopService(new Intent(this, MyService.class));

        }

        // Needs both flags. Example: CHK_ENABLE_PWD=1 and CHK_ENABLE=0 take the else branch, so
        // the set button is dimmed and unclickable, yet the switch still shows the check image and
        // the stored choice stays visible while the lock is off.
        if (sharedPrefs.getInt("CHK_ENABLE_PWD", 0) == 1 && sharedPrefs.getInt("CHK_ENABLE", 0) == 1) {
            swt_enable_pass.setClickable(true);
            lin_enable_password.setClickable(true);
            btn_set_password.setClickable(true);
            btn_set_password.setAlpha(1);
            swt_enable_pass.setImageResource(R.drawable.check);
        } else {
            btn_set_password.setClickable(false);
            btn_set_password.setAlpha((float) 0.4);
            swt_enable_pass.setImageResource(sharedPrefs.getInt("CHK_ENABLE_PWD", 0) == 1 ? R.drawable.check : R.drawable.uncheck);
        }

        // Flips CHK_ENABLE by reading the stored value, not the switch image, then applies the
        // matching view state and commits. swt_enable_lock below has an identical handler, so
        // tapping the row or the switch gives the same result and both must be changed together.
        lin_enable_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                if (sharedPrefs.getInt("CHK_ENABLE", 0) == 1) {
                    stopService(new Intent(ActivitySetting.this, MyService.class));

                    editor.putInt("CHK_ENABLE", 0);
                    swt_enable_lock.setImageResource(R.drawable.uncheck);
                    swt_enable_pass.setClickable(false);
                    lin_enable_password.setAlpha((float) 0.4);
                    lin_enable_password.setClickable(false);
                    btn_set_password.setClickable(false);
                    btn_set_password.setAlpha((float) 0.4);

                } else {
                    startService(new Intent(ActivitySetting.this, MyService.class));
                    editor.putInt("CHK_ENABLE", 1);
                    swt_enable_lock.setImageResource(R.drawable.check);
                    lin_enable_password.setAlpha(1);
                    lin_enable_password.setClickable(true);
                    swt_enable_pass.setClickable(true);
                    btn_set_password.setClickable(true);
                    btn_set_password.setAlpha(1);
                }
                editor.commit();
            }
        });

        // Same logic as the row handler above, so a tap on the switch image alone also toggles the
        // lock.
        swt_enable_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                if (sharedPrefs.getInt("CHK_ENABLE", 0) == 1) {
                    stopService(new Intent(ActivitySetting.this, MyService.class));

                    editor.putInt("CHK_ENABLE", 0);
                    swt_enable_lock.setImageResource(R.drawable.uncheck);
                    swt_enable_pass.setClickable(false);
                    lin_enable_password.setAlpha((float) 0.4);
                    lin_enable_password.setClickable(false);
                    btn_set_password.setClickable(false);
                    btn_set_password.setAlpha((float) 0.4);
                } else {
                    startService(new Intent(ActivitySetting.this, MyService.class));
                    editor.putInt("CHK_ENABLE", 1);
                    swt_enable_lock.setImageResource(R.drawable.check);
                    lin_enable_password.setAlpha(1);
                    lin_enable_password.setClickable(true);
                    swt_enable_pass.setClickable(true);
                    btn_set_password.setClickable(true);
                    btn_set_password.setAlpha(1);
                }
                editor.commit();
            }
        });

        // Flips CHK_ENABLE_PWD only while CHK_ENABLE is 1; otherwise nothing is stored and the row
        // is dimmed again. swt_enable_pass has an identical handler.
        lin_enable_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPrefs.getInt("CHK_ENABLE", 0) == 1) {
                    lin_enable_password.setAlpha(1);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    if (sharedPrefs.getInt("CHK_ENABLE_PWD", 0) == 1) {
                        editor.putInt("CHK_ENABLE_PWD", 0);
                        swt_enable_pass.setImageResource(R.drawable.uncheck);
                        btn_set_password.setClickable(false);
                        btn_set_password.setAlpha((float) 0.4);
                    } else {
                        editor.putInt("CHK_ENABLE_PWD", 1);
                        swt_enable_pass.setImageResource(R.drawable.check);
                        btn_set_password.setClickable(true);
                        btn_set_password.setAlpha(1);
                    }
                    editor.commit();
                } else {
                    lin_enable_password.setAlpha((float) 0.4);
                    btn_set_password.setClickable(false);
                    btn_set_password.setAlpha((float) 0.4);
                    lin_enable_password.setClickable(false);
                    swt_enable_pass.setClickable(false);
                }
                // checkNewInstall returns false only while the install flag is absent, and sets it
                // in the same call. So the dialog opens on the first tap of either password
                // toggle, whatever the lock state or new value, and later passwords must go
                // through btn_set_password. Trace: flag absent, so it reads false, writes true and
                // returns false, and the dialog shows; on the next tap it reads true and no dialog
                // opens.
                if (!checkNewInstall()) {
                    showPasswordDialog();
                }
            }
        });

        // Mirrors the row handler, so tapping the switch image behaves like tapping the row.
        swt_enable_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPrefs.getInt("CHK_ENABLE", 0) == 1) {
                    lin_enable_password.setAlpha(1);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    if (sharedPrefs.getInt("CHK_ENABLE_PWD", 0) == 1) {
                        editor.putInt("CHK_ENABLE_PWD", 0);
                        swt_enable_pass.setImageResource(R.drawable.uncheck);
                        btn_set_password.setClickable(false);
                        btn_set_password.setAlpha((float) 0.4);
                    } else {
                        editor.putInt("CHK_ENABLE_PWD", 1);
                        swt_enable_pass.setImageResource(R.drawable.check);
                        btn_set_password.setClickable(true);
                        btn_set_password.setAlpha(1);
                    }
                    editor.commit();
                } else {
                    lin_enable_password.setAlpha((float) 0.4);
                    btn_set_password.setClickable(false);
                    btn_set_password.setAlpha((float) 0.4);
                    lin_enable_password.setClickable(false);
                    swt_enable_pass.setClickable(false);
                }
                if (!checkNewInstall()) {
                    showPasswordDialog();
                }
            }
        });

        btn_set_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog directly, without the checkNewInstall gate the toggles use.
                showPasswordDialog();
            }
        });

        btn_set_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // next_view is set before show() so onAdClosed knows where to go. With no ad
                // loaded, the same ActivitySetTheme intent (select_tab 0, CLEAR_TOP) is started at
                // once.
                next_view = 1;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent themeIntent = new Intent(ActivitySetting.this, ActivitySetTheme.class);
                    themeIntent.putExtra("select_tab", 0);
                    themeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(themeIntent);
                }
            }
        });

        btn_set_passcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the theme button, with value 2 and ActivitySingleTouchImageView.
                next_view = 2;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent passcodeIntent = new Intent(ActivitySetting.this, ActivitySingleTouchImageView.class);
                    passcodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(passcodeIntent);
                }
            }
        });
    }

    /**
     * Turns the stored Base64 text (DEFAULT flags) into bytes and then into a bitmap.
     * Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory returns
     * null when the bytes are not a decodable image.
     */
    public static Bitmap decodeFromBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    // The passcode is stored as its SHA-256 hash, so the prefs file and its backups never hold it
    public static String hashPassword(String password) {
        try {
            // The digest bytes are Base64-encoded with NO_WRAP, so the stored value is a single
            // line with no line breaks, and equal passwords always give equal strings.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes());
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Wrapped in an unchecked exception so callers need no try block; the Java platform is
            // required to provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the foreground, so previews chosen in the
        // theme or passcode screens show up without recreating this activity.
        if (sharedPrefs.getInt("DISP_MASK", 1) == 1) {
            String str_path = sharedPrefs.getString("DISP_IMAGE", "");
            if (!str_path.equalsIgnoreCase("")) {
                Bitmap bit = decodeFromBase64(str_path);
                img_theme.setImageBitmap(bit);
            } else {
                img_theme.setImageResource(R.drawable.theme_back);
            }

        } else {
            img_theme.setImageResource(R.drawable.theme_back);
        }
        // image set for passcode Image
        if (sharedPrefs.getInt("PASSCODE_MASK", 1) == 1) {
            String str_path = sharedPrefs.getString("PASSCODE_IMAGE", "");
            // Here the passcode preview's background is decoded from CHK_THEME, not the theme_back
            // drawable used in onCreate; it is read only when PASSCODE_IMAGE is non-empty.
            String str_path1 = sharedPrefs.getString("CHK_THEME", "");
            if (!str_path.equalsIgnoreCase("")) {
                Bitmap bit = decodeFromBase64(str_path);
                Bitmap bit1 = decodeFromBase64(str_path1);
                Drawable dr = new BitmapDrawable(getResources(), bit1);
                img_passcode.setImageBitmap(bit);
                img_passcode.setBackground(dr);
            } else {
                img_passcode.setImageResource(R.drawable.theme_back);
            }
        } else {
            img_passcode.setImageResource(R.drawable.theme_back);
        }
    }

    private void requestNewInterstitial() {
        // A new request is built for every load. loadAd returns at once, and isLoaded turns true
        // only after loading finishes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // Returns whether this was already called before; marks it as called otherwise
    private boolean checkNewInstall() {
        final SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        final boolean install_pref = sharedPreferences.getBoolean(INSTALL_PREF, false);
        // Only the first call writes; later calls read true, write nothing and return true.
        if (!install_pref)
            sharedPreferences.edit().putBoolean(INSTALL_PREF, true).commit();
        return install_pref;
    }

    public void showPasswordDialog() {

        // A new Dialog is built on every call and kept in mDialog, which the set and cancel
        // listeners use to dismiss it; a second call replaces the reference.
        mDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The transparent window background leaves only the layout's own drawing visible.
        // ADJUST_PAN shifts the window when the soft keyboard opens so the focused field stays in
        // view.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mDialog.setContentView(R.layout.password_dialog);
        Typeface face = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");

        TextView dial_text = (TextView) mDialog.findViewById(R.id.dial_text);
        dial_text.setTypeface(face);

        final PasswordView pwd_set = (PasswordView) mDialog.findViewById(R.id.pwd_password);
        final TextInputLayout til_set = (TextInputLayout) mDialog.findViewById(R.id.password_til);

        final PasswordView pwd_reset = (PasswordView) mDialog.findViewById(R.id.pwd_re_password);
        final TextInputLayout til_reset = (TextInputLayout) mDialog.findViewById(R.id.password_strike_til);

        final Typeface openSans = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        pwd_set.setTypeface(openSans);
        til_set.setTypeface(openSans);

        pwd_reset.setTypeface(openSans);
        til_reset.setTypeface(openSans);

        pwd_set.setRawInputType(Configuration.KEYBOARD_12KEY);
        pwd_reset.setRawInputType(Configuration.KEYBOARD_12KEY);

        Button btn_set_password_dial = (Button) mDialog.findViewById(R.id.btn_set_password_dial);
        Button btn_cancel_password_dial = (Button) mDialog.findViewById(R.id.btn_cancel_password_dial);

        btn_set_password_dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty password, empty confirmation, then mismatch, each
                // showing its own toast and leaving the dialog open. Only when all pass is the
                // hash saved and the dialog closed.
                if (pwd_set.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(ActivitySetting.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                } else if (pwd_reset.getText().toString().equalsIgnoreCase("")) {

                    Toast.makeText(ActivitySetting.this, "Please Enter Confirm Password", Toast.LENGTH_SHORT).show();

                } else if (!pwd_set.getText().toString().equalsIgnoreCase(pwd_reset.getText().toString())) {

                    Toast.makeText(ActivitySetting.this, "Password does not match.", Toast.LENGTH_SHORT).show();

                } else if (pwd_set.getText().toString().equalsIgnoreCase(pwd_reset.getText().toString())) {

                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // Only the hash from hashPassword is written, never the typed text. commit()
                    // finishes before the success toast and dismiss, so the value is stored by the
                    // time the dialog closes.
                    editor.putString("SET_PASSWORD", hashPassword(pwd_set.getText().toString()));
                    editor.commit();

                    Toast.makeText(ActivitySetting.this, "Password Set Successfully", Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();

                }
            }
        });

        btn_cancel_password_dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes without writing, so SET_PASSWORD keeps whatever hash it held before, if
                // any.
                mDialog.dismiss();

            }
        });
        // Shown without waiting; the listeners above handle the result later, so this method
        // returns before the user enters anything.
        mDialog.show();
    }

}

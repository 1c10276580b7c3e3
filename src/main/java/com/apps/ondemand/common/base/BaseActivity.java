/*
 * Shared base for the app's screens. It records the screen size when a layout is set, wires a
 * custom toolbar and an optional navigation drawer, and routes fragment navigation through the
 * content_frame container and the back stack. While a user is logged in, onStart binds
 * SocketService and registers a push receiver, and onStop undoes both. A push of type
 * userSendOffer opens a JobRequestDialog, and the choice made there goes out as a PUT through
 * ApiTask. Results come back through onResponse, which splits them into handleSuccess and
 * handleError. Subclasses hook in through onSocketConnected, onOfferUpdated and
 * onNavigationUpdated.
 */
package com.apps.ondemand.common.base;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.communication.SocketService;
import com.apps.ondemand.app.data.LanguagePrefs;
import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.models.JobRequestModel;
import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.app.ui.SplashActivity;
import com.apps.ondemand.app.ui.callbacks.StringIntListener;
import com.apps.ondemand.app.ui.dialog.JobRequestDialog;
import com.apps.ondemand.common.interfaces.NetworkCallback;
import com.apps.ondemand.common.interfaces.NetworkConnectionListener;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.BadgeDrawable;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.CustomSnackBar;
import com.apps.ondemand.common.utils.ErrorEditText;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.apps.ondemand.common.utils.NetworkUtils;
import com.apps.ondemand.common.utils.NotificationHelper;
import com.apps.ondemand.common.utils.ToastUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements NetworkConnectionListener, NetworkCallback {

	private Toolbar toolbar;
	public DrawerLayout drawerLayout;
	public androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    private CharSequence pageTitle;

    private ImageView backButton;
    private ImageView toolbarImage;
    private TextView titleView, subtitleView;

    private boolean exitPending = false;

    /**
     * The last dialog made by createLoadingDialog, kept so hideProgress can close it.
     */
    private Dialog loadingDialog;

    public int screenWidth = 0, screenHeight = 0;

    /**
     * Registered only in onStart for a logged-in user. Each broadcast first goes to
     * handlePushNotification. When support_comp equals "gcm", ignoring case, NotificationHelper
     * also gets the socket extra twice plus job_id.
     */
    BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handlePushNotification(intent);
            if (intent.hasExtra("support_comp") &&
                    intent.getStringExtra("support_comp").equalsIgnoreCase("gcm")) {
                NotificationHelper.broadcastOrNotify(getBaseContext(), null,
                        intent.getStringExtra("socket"),
                        intent.getStringExtra("socket"),
                        intent.getStringExtra("job_id"));
            }
        }
    };

    /**
     * The binder is cast to SocketService.LocalBinder, so the service must return that type.
     * socketService is set before onSocketConnected runs, so a subclass can emit from inside that
     * hook. onServiceDisconnected does not reset socketService.
     */
    private ServiceConnection socketConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            socketService = ((SocketService.LocalBinder) service).getService();
            onSocketConnected(socketService);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };

    /**
     * Stays null until the first connection. The sendSocketMessage methods check for null and drop
     * the message until then.
     */
    public SocketService socketService;
    /**
     * Holds the result of bindService in onStart and is cleared in onStop, so unbindService runs
     * only for a binding that exists.
     */
    private boolean socketBound = false;
    /**
     * Set by sendOfferUpdate; handleSuccess compares each response URL with it to decide when to
     * call onOfferUpdated.
     */
    private String offerUpdateUrl = "";

    /**
     * Every screen shows the language chosen on the language screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguagePrefs.wrap(newBase));
    }

    /**
     * Does nothing for a logged-out user. wentOnline travels as an intent extra. From API 26 the
     * service is started with startForegroundService, and Android then requires it to call
     * startForeground shortly after.
     */
    public void startSocketService(boolean wentOnline){
        if (UserPrefs.isLoggedIn()) {
            Intent serviceIntent = new Intent(BaseActivity.this, SocketService.class);
            serviceIntent.putExtra("is_online_extra_key", wentOnline);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }
    }

	@Override
	public void setContentView(int layoutResID) {
	    // Only this int overload records the display size. screenWidth and screenHeight stay 0
	    // until a layout is set this way, and are then measured in pixels.
	    super.setContentView(layoutResID);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu); 
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// For the home button: with a drawer toggle, the toggle's override in setupDrawer opens or
    	// closes the drawer, and a back stack deeper than one entry is also popped. Example: count
    	// 2 closes the drawer and pops to 1. Without a toggle, a deeper stack pops and otherwise
    	// the activity finishes.
    	if (item.getItemId() == android.R.id.home) {

            int backstackCount = getSupportFragmentManager().getBackStackEntryCount();
            if (drawerToggle != null) {
                drawerToggle.onOptionsItemSelected(item);
                if (backstackCount>1)
                    navigateBack();
            } else {
                if (backstackCount>1) {
                    navigateBack();
                } else {
                    finish();
                }
            }
            return true;
    	}
    	return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows tv_no_internet_connect when no network is available and hides it otherwise. Nothing
	 * happens when the layout lacks that view.
	 */
	private void updateConnectivityView() {
		TextView textView = findViewById(R.id.tv_no_internet_connect);
		if (textView != null)
			if(NetworkUtils.isNetworkAvailable(this, true))
				textView.setVisibility(View.GONE);
			else
				textView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A logged-out user gets neither the binding nor the receiver, which is why onStop checks
		// socketBound and catches the unregister failure.
		if (UserPrefs.isLoggedIn()) {
            socketBound = bindService(new Intent(this, SocketService.class), socketConnection, Context.BIND_AUTO_CREATE);
            // The receiver matches only broadcasts carrying this exact action string.
            IntentFilter filter = new IntentFilter("apps.tradesman.worker");
            // RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out of
            // this receiver. Before it, only senders holding the app's signature permission reach it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(pushReceiver, filter, "apps.tradesman.worker.permission.PUSH", null);
            }
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// unregisterReceiver throws IllegalArgumentException when onStart did not register the
		// receiver, as for a logged-out user. The catch logs that case instead of letting it
		// escape onStop.
		try {
		    // Unbinds whenever onStart bound, even when the connection callback has not come yet.
		    if(socketBound) {
		        // The flag is cleared before unbinding, so even if unbindService throws, no later
		        // onStop tries to unbind again.
		        socketBound = false;
		        unbindService(socketConnection);
		    }
            unregisterReceiver(pushReceiver);
        }catch (Exception e){
		    ErrorLogger.logMessage("BaseActivity", e.toString());
        }

    }

	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateConnectivityView();
		}
	};

	@Override
	public void onBackPressed() {

		// With at most one back-stack entry, the root activity of its task needs two presses
		// within 1000 ms to close. The first press sets exitPending and shows a toast, and a
		// Handler clears the flag after one second. A non-root activity finishes on the first
		// press. Deeper stacks hide the keyboard and pop one entry.
		int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		if(backStackCount <= 1) {
			if (!exitPending && isTaskRoot()) {
				exitPending = true;
				ToastUtils.showToast(this, "Press again to exit", Toast.LENGTH_SHORT);
				// Created on the UI thread, so the reset runs on the main looper.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						exitPending = false;
					}
				}, 1000);
			} else {
				finish();
			}
		} else if(backStackCount > 1) {
			CommonUtils.hideKeyboard(this);
			navigateBack();
		} else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results go on to the fragment in content_frame, because fragments added here do not
		// receive them on their own.
		if(getCurrentFragment() != null)
			getCurrentFragment().onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// getToolbar returns null from here on.
		toolbar = null;
	}
	
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	}

	//region Setter Getters.
	public String getScreenName() {
		// This simple class name is the log tag used by handleError and onCancelled.
		return getClass().getSimpleName();
	}

	public Toolbar getToolbar() {
		return toolbar;
	}
	//endregion

	//region Navigation.
    /**
	 * Go back to the previous fragment in backstack.
	 */
	public void navigateBack() {
		// popBackStack only schedules the pop. The empty transaction that follows is committed
		// with commitAllowingStateLoss, which does not throw after state has been saved. Any
		// exception is logged, not rethrown.
		try {
			CommonUtils.hideKeyboard(this);
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction().commitAllowingStateLoss();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	public void showFragment(Fragment fragment, int containerViewId) {
		// Adds the fragment without a back-stack entry, so the back button cannot remove it.
		showFragment(fragment, containerViewId, false);
	}

	/**
	 * Show fragment in container.
	 */
	public void showFragment(Fragment fragment, int containerViewId, boolean addToBackStack) {
		// Null fragments are ignored. The tag is the lowercased simple class name; for example,
		// HomeFragment is tagged "homefragment".
		if (fragment == null) { return; }

		// FragmentName.
		final String fragmentTag = fragment.getClass().getSimpleName().toLowerCase(Locale.getDefault());

		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// add keeps any fragment already in the container underneath, unlike replaceFragment.
		transaction.add(containerViewId, fragment, fragmentTag);

		// Add to backstack if required.
		if (addToBackStack) { transaction.addToBackStack(fragmentTag); }

		// Commit it.
		transaction.commit();
	}

	public void replaceContent(Fragment fragment, boolean addToBackstack) {
		// Always targets content_frame, the container that getCurrentFragment, title updates and
		// result forwarding read.
		replaceFragment(fragment, R.id.content_frame, addToBackstack);
	}

    public void replaceFragment(Fragment fragment, int containerViewId, boolean addToBackStack) {
        // Null is ignored. Example: the first replace on an empty back stack fades, and once one
        // entry exists every later replace slides.
        if (fragment == null)
            return;

        // FragmentName.
        final String fragmentTag = fragment.getClass().getSimpleName().toLowerCase(Locale.getDefault());

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Fade animations are used while the back stack is empty, slide animations otherwise. Each
        // in/out pair is passed twice.
        if(getSupportFragmentManager().getBackStackEntryCount() < 1)
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        else transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left);

        // Lets FragmentManager reorder and merge the operations in this transaction while it
        // executes them.
        transaction.setReorderingAllowed(true);

        transaction.replace(containerViewId, fragment, fragmentTag);

        // Entries added here have no name, unlike those from showFragment, which carry the
        // fragment tag.
        if (addToBackStack)
            transaction.addToBackStack(null);

        // Commit it.
        transaction.commit();
    }

	public Fragment getCurrentFragment() {
		// Returns null when content_frame holds no fragment or the layout has no such container.
		return getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	public void clearBackStack() {
		try {
			// Pops all the entries from the back stack.
			final FragmentManager manager = getSupportFragmentManager();
			// Popping inclusively by the name of the bottom entry removes that entry and
			// everything above it. Failures are only logged.
			if (manager.getBackStackEntryCount() > 0) {
				manager.popBackStack(manager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		} catch (Exception e) {
			ErrorLogger.logMessage("onClearBackStack", e.toString());
		}
	}
	//endregion

    public View getMainView(){
		// Prefers layout_main. Otherwise it falls back to the root of android.R.id.content, then
		// to the content view, then to its first child, trying each only when the previous result
		// was null.
		View mainView = findViewById(R.id.layout_main);
		if (mainView == null)
			mainView = findViewById(android.R.id.content).getRootView();
		if (mainView == null)
			mainView = getWindow().getDecorView().findViewById(android.R.id.content);
		if (mainView == null)
			mainView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		return mainView;
	}

	public void setupDrawer() {
		// drawerLayout must be assigned before this runs, because it is dereferenced here and in
		// the toggle's callbacks. The drawer indicator is turned off and btn_menu is shown as the
		// home icon instead.
		drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, R.string.str_open, R.string.str_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                CommonUtils.hideKeyboard(BaseActivity.this);
                androidx.core.app.ActivityCompat.invalidateOptionsMenu(BaseActivity.this);
                syncState();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                setTitle(pageTitle);
                androidx.core.app.ActivityCompat.invalidateOptionsMenu(BaseActivity.this);
                syncState();
                // Example: backCount 3 passes the check, the condition gives false, and the toggle
                // is set to offset 1. At 0 or 1 entries the icon is left as it is.
                int backCount = getSupportFragmentManager().getBackStackEntryCount();

                if(backCount > 1)
                animateDrawerToggle(backCount >= 2 ? false : true);

				onNavigationUpdated();
            }

            // Replaces the toggle's own handling: a back stack deeper than one closes the drawer
            // and any other depth opens it. It always reports the item as handled.
            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                int step = getSupportFragmentManager().getBackStackEntryCount();
                if (step > 1){
                    drawerLayout.closeDrawer(Gravity.START);
                }

                else drawerLayout.openDrawer(Gravity.START);

                return true;
            }
		};

		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.setHomeAsUpIndicator(R.drawable.btn_menu);
		drawerToggle.setDrawerIndicatorEnabled(false);
		drawerToggle.syncState();

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

	/**
	 * On each change, a count of 0 is ignored. Otherwise the drawer icon is updated and the title
	 * is refreshed from the fragment in content_frame. Example: count 1 sets offset 0, count 2
	 * sets offset 1, and count 3 leaves the icon unchanged.
	 */
	public final void addBackStackListener() {
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				int count = getSupportFragmentManager().getBackStackEntryCount();

				Log.e("count", count+"");

				if (count == 0) return;

				updateDrawerForCount(count == 1, count);

				updateTitleFromFragment();

			}
		});
	}

	public void setToolbarState(boolean visible, int count) {
		// The visible branch assumes getSupportActionBar is non-null. The other branch needs
		// drawerToggle, so setupDrawer must have run. Either way the action bar title is blanked
		// and home-as-up is enabled.
		if (toolbar != null) {
			if (visible) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowCustomEnabled(true);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				showBadgeIcon(count);
			} else {
				drawerToggle.setHomeAsUpIndicator(R.drawable.btn_menu);
				drawerToggle.setDrawerIndicatorEnabled(false);
				drawerToggle.syncState();
			}
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	private void updateDrawerForCount(boolean top, int count) {
	    Log.e("count", top+"");
		// Without a toggle nothing changes. Only counts up to 2 move the icon, so deeper stacks
		// keep the state set at count 2.
		if (drawerToggle == null) return;

		if ((count <= 2)) {
			animateDrawerToggle(top);
		}
	}

	private void updateTitleFromFragment() {
		// The title comes from BaseFragment.getScreenTitle. Any other fragment gets "". Since
		// setTitle ignores empty text, the previous title then stays on screen.
		Fragment fr = getCurrentFragment();
		if (fr instanceof BaseFragment) {
			BaseFragment baseFragment = (BaseFragment) fr;
			if (CommonUtils.isNotEmpty(baseFragment.getScreenTitle()))
				setTitle(baseFragment.getScreenTitle());
			else
				setTitle("");

		} else {
			setTitle("");
		}
	}

	public void showBadgeIcon(int badgeCount) {
		// Does nothing until setupDrawer has created the toggle.
		if (drawerToggle == null) return;

		if (getSupportActionBar() != null) {
			Drawable drawable = createBadgeDrawable(this, R.drawable.btn_menu, badgeCount);
			getSupportActionBar().setHomeAsUpIndicator(drawable);
		}
	}

	private Drawable createBadgeDrawable(Context context, int drawableRes, int badgeCount) {
		// badge_placeholders must be a layer list containing the layers ic_badge and ic_main_icon,
		// or the cast and the layer swaps fail. mutate gives this instance its own state, so
		// swapping layers does not change other drawables loaded from the same resource.
		LayerDrawable badgeLayerDrawable = (LayerDrawable) androidx.core.content.ContextCompat.getDrawable(context, R.drawable.badge_placeholders);
		Drawable mainDrawable = androidx.core.content.ContextCompat.getDrawable(context, drawableRes);
		BadgeDrawable badgeDrawable = new BadgeDrawable(context);
		// A positive count sets an empty count text. Zero or a negative count leaves BadgeDrawable
		// as constructed.
		if (badgeCount > 0)
			badgeDrawable.setCount("");
        badgeLayerDrawable.mutate();
        badgeLayerDrawable.setDrawableByLayerId(R.id.ic_badge, badgeDrawable);
        badgeLayerDrawable.setDrawableByLayerId(R.id.ic_main_icon, mainDrawable);
		return badgeLayerDrawable;
	}

	private void animateDrawerToggle(boolean top) {
		// Start and end are equal and the duration is 0, so the toggle jumps straight to its
		// value: top gives slide offset 0, the drawer-closed state, and otherwise 1, the fully
		// open state.
		ValueAnimator animator = ValueAnimator.ofFloat(top ? 0f : 1f, top ? 0f : 1f);

		Log.e("count", (top ? 1 : 0)+"-->"+(top ? 0 : 1));

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float slideOffset = (Float) valueAnimator.getAnimatedValue();
				if (drawerLayout != null && drawerToggle != null)
					drawerToggle.onDrawerSlide(drawerLayout, slideOffset);
			}
		});

		animator.setInterpolator(new DecelerateInterpolator());
		animator.setDuration(0);

		animator.start();
	}

	//region setTitle.
	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	@Override
	public void setTitle(CharSequence text) {
		// Writes into the toolbar's own title view, not the action bar title. Before initToolbar
		// finds titleView nothing happens, and null or empty text is ignored, so the old text
		// stays.
		if (titleView != null && !android.text.TextUtils.isEmpty(text)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(text);
		}
	}

	public void setSubtitleRes(int titleId) {
		setSubtitle(getString(titleId));
	}

	public void setSubtitle(String text) {
		// Same rules as setTitle: it needs subtitleView from initToolbar, and empty text leaves
		// the current subtitle.
		if (subtitleView != null && !android.text.TextUtils.isEmpty(text)) {
			subtitleView.setVisibility(View.VISIBLE);
			subtitleView.setText(text);
		}
	}

	//endregion

	@Override
	public final boolean isConnected() {
		return NetworkUtils.isNetworkAvailable(this, true);
	}

	@Override
	public void onResponse(ApiResponse response){
	    // Only status 200 counts as success. Example: a 201 goes to handleError and shows the
	    // generic error snackbar.
	    if(response.getStatusCode() == HttpURLConnection.HTTP_OK) {
	        handleSuccess(response);
        }
        else {
	        handleError(response);
        }
    }

	public void handleSuccess(ApiResponse response){
		// The body must be JSON with an integer "success". A value of 1 is success, and only the
		// offer-update URL then calls onOfferUpdated. Any other value shows the server's
		// "message". A non-JSON body or a missing field throws JSONException, which is logged.
		// Overrides that skip super lose the offer-update hook.
		try {
			// Directions responses get no handling here.
			if(response.getUrl().contains(ApiUrls.DIRECTIONS_URL))
				return;

			JSONObject jsonObject = new JSONObject(response.getBody());
			if (jsonObject.getInt("success") == 1){
			    if(response.getUrl().equals(offerUpdateUrl))
			        onOfferUpdated();
            }
			else
				showMessage(jsonObject.getString("message"));
		}
		catch(JSONException ex) {
			ErrorLogger.log(false, ex);
		}
	}

	public void handleError(ApiResponse response){
	    // A 401 opens the session-expired dialog, which appears only for a logged-in user. Any
	    // other status shows the generic snackbar, which needs layout_main.
	    ErrorLogger.logMessage(getScreenName(), response.getMessage() + "(network error)");
	    if(response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
	        showSessionExpired();
	    else showSnackbar(getString(R.string.error_message), Snackbar.LENGTH_SHORT);
    }

	@Override
	public final void onCancelled(ApiResponse response){
        // Cancelled requests are only logged. Being final, subclasses cannot react to them.
        ErrorLogger.logMessage(getScreenName(), response.getMessage() + " (operation cancelled by user)");
    }

    //region Error Handling.
	public void showSnackbar(final String message, int duration) {
		// layout_main must be a ViewGroup. Without it the message is dropped silently.
		ViewGroup rootView = findViewById(R.id.layout_main);
		if (rootView == null)
			return;

		CustomSnackBar customSnackBar = CustomSnackBar.make(rootView, duration);
        customSnackBar.setText(message);
        customSnackBar.show();
	}

	public void showMessage(String message){
	    showSnackbar(message, Snackbar.LENGTH_LONG);
	}

	public void showSnackbarRes(int messageRes) {
		showSnackbar(getString(messageRes), Snackbar.LENGTH_LONG);
	}

	public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

	private void showSessionExpired(){
		// The dialog cannot be cancelled, so only Okay closes it. Okay stops SocketService, opens
		// SplashActivity and finishes this activity.
		if(!UserPrefs.isLoggedIn())
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("Session expired");
		builder.setMessage("Your session got expired kindly sign in again.");
		builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				stopService(new Intent(BaseActivity.this, SocketService.class));
				startActivity(new Intent(BaseActivity.this, SplashActivity.class));
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

		// Preferences are cleared right after show(), before the user taps Okay.
		AppPreferences.getInstance().clear();
	}
	//endregion

	public Dialog createLoadingDialog(boolean is_cancellable){
        // The transparent window background leaves only the app_dialog layout visible. The dialog
        // is not shown here. Each call replaces loadingDialog, so hideProgress reaches only the
        // newest one.
        Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.app_dialog);
        dialog.setCancelable(is_cancellable);
        loadingDialog = dialog;
        return dialog;
    }

    /**
     * Closes the last loading dialog if it is still showing. ApiTask closes it as well when its
     * request ends.
     */
    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go on only when the fragment in content_frame is a BaseFragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(getCurrentFragment() instanceof BaseFragment)
            ((BaseFragment)getCurrentFragment()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //region Layout Helpers.
	public void beginTransition() {
		// The next layout changes under the main view animate, provided that view is a ViewGroup.
		if (getMainView() != null && getMainView() instanceof ViewGroup)
			androidx.transition.TransitionManager.beginDelayedTransition((ViewGroup) getMainView());
	}

	public void initToolbarRes(int titleRes, boolean handleBackClick){
		initToolbar(getString(titleRes), handleBackClick);
	}

	public void initToolbar(String title, boolean handleBackClick){
		// The toolbar's child views are cached here for setTitle, setSubtitle and showBackButton.
		// The action bar's own up arrow and title are then hidden, because these custom views take
		// their place.
		toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			backButton = toolbar.findViewById(R.id.iv_toolbar_back);
            toolbarImage = toolbar.findViewById(R.id.iv_toolbar);
            titleView = toolbar.findViewById(R.id.tv_toolbar_title);
            subtitleView = toolbar.findViewById(R.id.tv_toolbar_sub_title);
			setTitle(title);
			showBackButton(handleBackClick);
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}

	public void setToolbarTitleRes(int titleRes) {
        setToolbarTitle(getString(titleRes));
    }

    public void setToolbarTitle(String title){
        // Does the same as initToolbar, but always asks for the back button.
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            backButton = toolbar.findViewById(R.id.iv_toolbar_back);
            toolbarImage = toolbar.findViewById(R.id.iv_toolbar);
            titleView = toolbar.findViewById(R.id.tv_toolbar_title);
            subtitleView = toolbar.findViewById(R.id.tv_toolbar_sub_title);
            setTitle(title);
            showBackButton(true);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

	public void showBackButton(boolean show){
		// Passing false does not hide a button that is already visible. A tap runs onBackPressed,
		// so the exit-confirmation and back-stack rules apply.
		if(backButton != null  && show) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
	}

	public void setInputError(int editTextId, int errorRes) {
		// The id must name an ErrorEditText; any other view type makes the cast throw
		// ClassCastException.
		getErrorEditText(editTextId).setError(errorRes);
	}

	public String getInputText(int editTextId) {
		return getErrorEditText(editTextId).getText().toString();
	}

	/**
	 * Clears the error of every EditText in the layout, so no message stays on a field that is no
	 * longer checked.
	 */
	public void clearFieldErrors() {
		clearFieldErrors(getMainView());
	}

	/**
	 * Walks the view tree depth-first and clears the error on each EditText it finds.
	 */
	private void clearFieldErrors(View view) {
		if (view instanceof EditText)
			((EditText) view).setError(null);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				clearFieldErrors(((ViewGroup) view).getChildAt(i));
	}

	public ErrorEditText getErrorEditText(int editTextId) {
		return (ErrorEditText) findViewById(editTextId);
	}

	public EditText getEditText(int id) {
		return (EditText) findViewById(id);
	}

	public TextView getTextView(int id) {
		return (TextView) findViewById(id);
	}

	public ImageView getImageView(int id) {
		return (ImageView) findViewById(id);
	}

	public Button getButton(int id) {
		return (Button) findViewById(id);
	}

	public String getFormattedString(int stringRes, Object... placeholders) {
		// String.format uses the default locale for numbers and dates.
		return String.format(getString(stringRes), placeholders);
	}
	//endregion

	public void handlePushNotification(Intent intent) {
	    // Only the userSendOffer type is handled. Its data extra is JSON that Gson maps to
	    // JobRequestModel, and the choice made in the dialog goes to offerStatusListener.
	    String Type = intent.getStringExtra("Type");

        if(CommonUtils.isNotEmpty(Type)){
            if(Type.equalsIgnoreCase("userSendOffer")){
                String jobId = intent.getStringExtra("job_id"), data = intent.getStringExtra("data");
                Dialog dialog = JobRequestDialog.create(this, new Gson().fromJson(data, JobRequestModel.class), offerStatusListener);
                dialog.show();
            }
        }
    }

    public StringIntListener offerStatusListener = new StringIntListener() {
        @Override
        public void onSelected(String offerId, int status) {
            // Each choice from the dialog becomes an offer update request.
            sendOfferUpdate(offerId, status);
        }
    };

    void sendOfferUpdate(String offerId, int status) {
        // The URL is stored before the request goes out, so handleSuccess can recognise the reply.
        offerUpdateUrl = ApiUrls.buildUrl("sp/job/update-offer");

        // The body sends the offer id as jobId and the chosen status as spJobStatus, and the
        // request goes out as a PUT with the cookie map.
        Map<String, Object> params = new HashMap<>();
        params.put("jobId", offerId);
        params.put("spJobStatus", status);

        ApiRequest request = new ApiRequest(offerUpdateUrl);
        request.setMethod("PUT");
        request.setCookies(CommonUtils.getCookieMap());
        request.setParams(params);

        // ApiTask gets a fresh non-cancellable loading dialog and this activity as its callback,
        // so the reply returns through onResponse.
        new ApiTask(createLoadingDialog(false), this).execute(request);
    }

    /**
     * Empty hooks for subclasses. They run after a socket binding, after a successful offer update
     * and after the drawer closes.
     */
    public void onSocketConnected(SocketService socketService){}

    public void onOfferUpdated(){}

	public void onNavigationUpdated() { }

	public void sendSocketMessage(String path, JSONObject data){
        // Messages sent before the service has connected are dropped.
        if(socketService != null)
            socketService.emit(path, data);
    }

    public void sendSocketMessageWithCallback(String path, JSONObject data, io.socket.client.Ack callback){
        if(socketService != null)
            socketService.emitWithCallback(path, data, callback);
    }
}

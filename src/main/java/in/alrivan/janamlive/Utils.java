/*
 * Static helpers used by the screens: a connectivity check, alert dialog builders, reading the
 * installed version and comparing it with the latest version stored in the "LiveTV" preferences,
 * broadcasting, and posting toasts. The dialog, update-check and toast helpers catch exceptions
 * and print the stack trace instead of throwing.
 */
package in.alrivan.janamlive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

public class Utils
{
	/**
	 * A null context, or no active network, gives false.
	 */
	public static boolean IsNetworkConnected(Context context)
	{
		boolean isOnline = false;

		if(context != null)
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null && netInfo.isConnected())
				isOnline = true;
		}

		return isOnline;
	}

	/**
	 * The only button is OK, and it just dismisses the dialog.
	 */
	public static void ShowMsgDialog(Context context, String title, String msg)
	{
		try
		{
			DialogInterface.OnClickListener dialogOkClick = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder
					.setTitle(title)
					.setMessage(msg)
					.setIcon(R.drawable.ic_launcher)
					.setCancelable(true)
					.setPositiveButton("OK", dialogOkClick);

			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		} catch(Exception e){e.printStackTrace();}
	}



	/**
	 * Delegates to the full overload with icon 0, meaning the launcher icon, and with no negative
	 * or neutral button.
	 */
	public static void ShowMsgDialog(Context context, String title, String msg, DialogInterface.OnClickListener listener)
	{
		try{ShowMsgDialog(context, title, msg, null, "OK", null, null, listener, 0);} catch(Exception e){e.printStackTrace();}
	}

	public static void ShowMsgDialog(Context context, String title, String msg, String posButtonTxt, String negButtonTxt, DialogInterface.OnClickListener listener)
	{
		try{ShowMsgDialog(context, title, msg, null, posButtonTxt, negButtonTxt, null, listener, 0);} catch(Exception e){e.printStackTrace();}
	}

	/**
	 * One listener serves all buttons, and its which argument tells them apart. An icon of -1 or
	 * lower shows no icon, 0 shows the launcher icon, and any other value is used as a drawable
	 * resource id. Null message, view or button texts leave those parts out.
	 */
	public static void ShowMsgDialog(Context context, String title, String msg, View v, String posButtonTxt, String negButtonTxt, String neuButtonTxt, DialogInterface.OnClickListener listener, int icon)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title)
				   .setCancelable(true)
				   .setPositiveButton(posButtonTxt, listener);

			if(icon > -1)
				builder.setIcon(icon == 0 ? R.drawable.ic_launcher : icon);
			if(msg != null)
				builder.setMessage(msg);
			if(v != null)
				builder.setView(v);
			if(negButtonTxt != null)
				builder.setNegativeButton(negButtonTxt, listener);
			if(neuButtonTxt != null)
				builder.setNeutralButton(neuButtonTxt, listener);

			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		} catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Returns -1 when the package info cannot be found.
	 */
	public static int GetVersion(Context context)
	{
		int version;
		try{version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;}
		catch (PackageManager.NameNotFoundException e){version = -1;}
		return version;
	}

	public static String GetVersionName(Context context)
	{
		String versionName;
		try{versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;}
		catch (PackageManager.NameNotFoundException e){versionName = "2.0";}
		return versionName;
	}

	/**
	 * Every caller uses the same private "LiveTV" file, which is how Act_Launch hands update data
	 * to Act_Update.
	 */
	public static SharedPreferences GetSharedPrefs(Context context)
	{
		return context.getSharedPreferences("LiveTV", Context.MODE_PRIVATE);
	}

	/**
	 * Compares the installed versionCode with the stored latest version, where a missing entry
	 * reads as 0. Example: installed 10 and stored 12 gives true. An exception gives false.
	 */
	public static boolean IsUpdateAvailable(Context context)
	{
		try
		{
		return Utils.GetVersion(context) < Utils.GetSharedPrefs(context).getInt(Keys.APP_VERSION, 0);
		}
		catch (Exception e){e.printStackTrace();}
		return false;
	}

	public static void SendBroadcast(Context context, Intent intent)
	{
		context.sendBroadcast(intent);
	}

	/**
	 * Posting to the main looper lets background threads show a toast. The message uses the long
	 * duration.
	 */
	public static void ShowToast(final Context context, final String msg)
	{
		try
		{
			new Handler(context.getMainLooper()).post(new Runnable() {

				@Override
				public void run()
				{
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
			});
		}
		catch(Exception e){e.printStackTrace();}
	}
}

/*
 * Splash screen that checks for an app update and then opens the live TV player. On creation it
 * goes full screen and starts a background task that fetches the update JSON. Any newer version
 * data is saved to shared preferences, and CheckForUpdate decides whether to show the update
 * screen, start playback after a one-second delay, or both. Failures end in a dialog whose OK
 * button closes the activity.
 */
package in.alrivan.janamlive;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.evvolin.activity.LiveTVFullScreenActivity;

import org.json.JSONObject;

public class Act_Launch extends Activity {

    /**
     * Application context set in onCreate and used later by the delayed playback intent.
     */
    private Context context;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try
        {
            // The title feature must be requested before setContentView, or the request throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.act_launch);
            context = getApplicationContext();

            // The task's callbacks drive the rest of the flow: onPostExecute leads to
            // CheckForUpdate or to an error dialog.
            new AsyncTask_CheckUpdate().execute();
        }
        catch(Exception e)
        {
        }
    }


    /**
     * Example: installed versionCode 10 and stored version 12 at level 3 opens Act_Update, then
     * LiveTVFullScreenActivity one second later on top of it. At level 5 only Act_Update opens and
     * this activity finishes.
     */
    private void CheckForUpdate()
    {
        if(Utils.IsUpdateAvailable(getApplicationContext()))
        {
            startActivity(new Intent(getApplicationContext(), Act_Update.class));
            SharedPreferences sharedPrefs = Utils.GetSharedPrefs(getApplicationContext());

            // Only a required update (level 5) blocks playback.
            if(sharedPrefs.getInt(Keys.UPDATE_LEVEL, 0) != 5)
                StartVideoPlayback();
            else
                finish();
        }
        else
            StartVideoPlayback();
    }

    /**
     * Waits 1000 ms on the main thread, opens the player for the fixed channel, then finishes so
     * Back does not return to the splash screen.
     */
    private void StartVideoPlayback()
    {
        new Handler().postDelayed(new Runnable() {
            public void run() {

                Intent intent = new Intent(context, LiveTVFullScreenActivity.class);
                intent.putExtra("channelName","janamtv");
                intent.putExtra("packageName",getPackageName());
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    /**
     * Pressing OK closes this activity, so the app goes no further without a network.
     */
    private void DisplayNoNetError()
    {
        Utils.ShowMsgDialog(this, "No Network", "This application needs a working internet connection. Please check your internet connection and try again"
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * Messages of the form "Title~Body" are split into dialog title and text. Example: "Network
     * Error~Connection timed out." shows title "Network Error" and text "Connection timed out."
     * followed by "Try again".
     */
    private void DisplayError(String msg)
    {
        String title = "Error";

        if(msg.contains("~"))
        {
            title = msg.split("~")[0];
            msg = msg.split("~")[1];
        }

        Utils.ShowMsgDialog(this, title, msg + "\n\nTry again"
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * UpdateJSON starts as the EXCEPTION marker, so a result that was never set reads as a
     * failure.
     */
    class AsyncTask_CheckUpdate extends AsyncTask<Void, Void, Void>
    {
        String UpdateJSON = Keys.EXCEPTION;

        @Override
        protected void onPreExecute()
        {
            // The task still runs after this dialog is shown, so onPostExecute also handles the
            // failed request.
            if(!Utils.IsNetworkConnected(getApplicationContext()))
                DisplayNoNetError();
        }

        @Override
        protected Void doInBackground(Void...voids)
        {
            // Runs off the main thread. The result is either the response body or an
            // EXCEPTION-prefixed "Title~Body" message.
            UpdateJSON = NetworkOps.GrabUpdateJSON();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            if(UpdateJSON != null)
            {
                if(!UpdateJSON.contains(Keys.EXCEPTION))
                {
                    try
                    {
                        // A malformed response or a missing key shows the error dialog below.
                        JSONObject jObject = new JSONObject(UpdateJSON);
                        SharedPreferences.Editor editor = Utils.GetSharedPrefs(getApplicationContext()).edit();
                        int latestVersion = jObject.getInt(Keys.APP_VERSION);
                        // Stores the new values only when the server version is higher. Example:
                        // server "v" 12 against installed 10 saves 12 with its name, level and
                        // details. Otherwise nothing new is written and older stored values
                        // remain.
                        if(latestVersion > Utils.GetVersion(getApplicationContext()))
                        {
                            editor.putInt(Keys.APP_VERSION, latestVersion);
                            editor.putString(Keys.VERSON_NAME, jObject.getString(Keys.VERSON_NAME));
                            editor.putInt(Keys.UPDATE_LEVEL, jObject.getInt(Keys.UPDATE_LEVEL));
                            editor.putString(Keys.UPDATE_DETAILS, jObject.getString(Keys.UPDATE_DETAILS));
                        }
                        // apply updates the in-memory preferences at once, so CheckForUpdate reads
                        // the new values right away.
                        editor.apply();
                        CheckForUpdate();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        DisplayError("Invalid server response!");
                    }
                }
                else
                    DisplayError(UpdateJSON.replace(Keys.EXCEPTION, ""));
            }
            else
                DisplayError("Server unreachable!");
        }
    }
}

package com.fs.snoopify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.fs.snoopify.db.Databasehelper;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the splash screen, prepares the database, then opens the next screen after a fixed delay.
 */
public class SplashActivity extends Activity {
  public static final String tag = "SplashActivity";
  Context context = null;
  private Timer timer;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Fabric.with(this, new Crashlytics());

    setContentView(R.layout.splash);

    // The database is created synchronously before the timer starts. An IOException becomes an
    // Error, which ends the app.
    createDatabase();

    context = this;

    changeScreen();
  }

  private void changeScreen() {

    // TimerTask runs on a background thread after 2000 ms. The splash finishes itself so Back does
    // not return to it; onDestroy cancels the timer.
    timer = new Timer();
    timer.schedule(new TimerTask() {

      @Override
      public void run() {
        // A boolean resource decides whether the start screen or home comes next.
        boolean startScreen = getResources().getBoolean(R.bool.start_screen);
        if (startScreen) {
          Intent myintent = new Intent(SplashActivity.this, StartActivity.class);
          startActivity(myintent);
          finish();
        } else {
          Intent myintent = new Intent(SplashActivity.this, HomeActivity.class);
          startActivity(myintent);
          finish();
        }
      }

    }, 2000);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Leaving before the delay is over opens no screen, and the timer's thread ends either way.
    timer.cancel();
  }

  private void createDatabase() {
    Databasehelper myDbHelper;
    myDbHelper = new Databasehelper(this);
    try {
      myDbHelper.createDataBase();

    } catch (IOException ioe) {
      throw new Error("Unable to create database");
    }
    myDbHelper.close();
  }
}

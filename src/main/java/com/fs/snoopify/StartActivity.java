/*
 * Hosts a start screen that plays a frame animation and routes three button ids to other
 * activities. The animation is attached and started in onResume, so it begins again each time the
 * screen returns to the foreground. None of the launches finishes this activity, so Back returns
 * to it.
 */
package com.fs.snoopify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class StartActivity extends Activity implements View.OnClickListener {
  private AnimationDrawable catAnim;

  private ImageView imagCat;

  /* Tag for debugging */
  public final String tag = this.getClass().getSimpleName();

  Context context = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.start);

    context = this;

  }

  @Override
  protected void onResume() {
    super.onResume();

    imagCat = (ImageView) findViewById(R.id.startAnimationImageView);

    // load the animation
    imagCat.setBackgroundResource(R.drawable.cat_anim);

    // start the animation
    catAnim = (AnimationDrawable) imagCat.getBackground();
    // The cast holds only because the background was just set to the animation drawable.
    catAnim.start();

  }

  private void changeScreen() {
    Intent myintent = new Intent(this, HomeActivity.class);
    startActivity(myintent);
  }

  @Override
  public void onClick(View v) {
    // Ids not listed here are ignored. The start button opens HomeActivity; the other two open
    // CentbrainsActivity and AppInfoActivity.
    switch (v.getId()) {
      case R.id.startStartBtnImageView:
        changeScreen();
        break;
      case R.id.startAboutBtn:
        goToAboutActivity();
        break;
      case R.id.startAppInfoBtn:
        goToAppInfoActivity();
        break;
    }
  }

  private void goToAboutActivity() {
    Intent myintent = new Intent(this, CentbrainsActivity.class);
    startActivity(myintent);
  }

  private void goToAppInfoActivity() {
    Intent myintent = new Intent(this, AppInfoActivity.class);
    startActivity(myintent);
  }

}

package com.pelvevo.sdk.activity;

// Passwords are recovered through customer service, so this is its screen.
public class PwdReqActivity extends ShowServiceActivity {
}

package com.milelix.activity;

/**
 * The login screen for the app ids Funmilyframework.Init names; the same screen.
 */
public class mafiaStartActivity extends StartActivity {
}

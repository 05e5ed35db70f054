package com.solrafen.norranex.config.controls;

/**
 * The log-in / sign-up form shown by Settings; its actions hold a submitLogin and a submitSignUp.
 */
public class LoginControl extends UniversalForm {
}

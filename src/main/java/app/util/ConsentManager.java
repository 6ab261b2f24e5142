/*
 * Runs a consent flow: requestConsent stores f_2.a(context) in consentInfo and calls consentInfo.c
 * with request parameters, showFormIfAvailable as its success callback and logFormError for
 * errors. When consentInfo.b() is true, loadConsentForm asks f_2.b for a form. onConsentFormLoaded
 * then hands that form to consentForm.a with the activity whenever consentInfo.a() is 0 or 2. Each
 * dismissal calls loadConsentForm again.
 */
package app.util;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import x5.b_2;
import x5.c_2;
import x5.d_2;
import x5.e_2;
import x5.f_2;

/**
 * Every other method reads consentInfo, so requestConsent must run first. The constructor's
 * Context must also be an AppCompatActivity, or the casts throw.
 */
public class ConsentManager {

    public final Context context;
    public c_2 consentInfo;
    /**
     * When true, requestConsent resets consentInfo and attaches x5.a_2 debug settings built with
     * the test device id.
     */
    public boolean  debug=false;
    public ConsentManager(Context c){
        this.context=c;
    }

    /**
     * Reloading after a dismissal makes onConsentFormLoaded check the status again; the loop ends
     * once consentInfo.a() is neither 0 nor 2.
     */
    private void onConsentFormDismissed(e_2 formError) {
        loadConsentForm();
    }

    private void onPrivacyFormDismissed(e_2 formError) {
        loadConsentForm();
    }

    private void onConsentFormLoaded(b_2 consentForm) {
        log(consentForm + "consentForm");
        if (consentInfo.a() == 0) {
            consentForm.a((AppCompatActivity) context,
                    formError -> onConsentFormDismissed(formError));
        }

        if (consentInfo.a() == 2) {
            consentForm.a((AppCompatActivity) context,
                    formError -> onPrivacyFormDismissed(formError));
        }

    }

    /**
     * A failed load is logged and not retried; the next requestConsent loads the form again.
     */
    private void onFormLoadFailed(e_2 formError) {
        logFormError(formError);
    }

    private void showFormIfAvailable() {
        if (consentInfo.b())
        {
            log("Loading form");
            loadConsentForm();

        } else {
            log("form not available");
            log(consentInfo.a() + " ...");
        }
    }

    private void logFormError(e_2 formError) {
        log("error " +  formError.a());
    }
    public void loadConsentForm(){
        f_2.b(context,
                consentForm -> onConsentFormLoaded(consentForm),
                formError -> onFormLoadFailed(formError)
        );
    }


    public void requestConsent()
    {
        log("requestConsent");
        consentInfo = f_2.a(context);

        d_2.a_2 con = null;
        if(debug){
            log("debug");
            consentInfo.reset();
            x5.a_2 debugSettings = new x5.a_2.a_3(context)
                    .c(1)
                    .a("YOUR_TEST_DEVICE_ID")
                    .b();
            // Both branches pass c(false); the debug branch only adds b(debugSettings).
            con = new d_2.a_2().c(false).b(debugSettings);
        }else{
            log("live");
            con = new d_2.a_2().c(false);
        }

        consentInfo.c((AppCompatActivity) context, con.a(),
                () -> showFormIfAvailable(),
                formError -> logFormError(formError)
        );
    }
    // Logging is disabled.
    public void log(String str){
    }
}

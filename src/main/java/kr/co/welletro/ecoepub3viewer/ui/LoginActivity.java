/*
 * Login screen for one library. Its code, name, host and login type arrive as intent extras, and
 * the field hints and password masking follow the login type. The button sends the credentials
 * through RestClient. On success the session is saved through AuthStore with the password hashed
 * and the screen closes; otherwise a toast reports the failure.
 */
package kr.co.welletro.ecoepub3viewer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import kr.co.welletro.ecoepub3viewer.R;
import kr.co.welletro.ecoepub3viewer.model.SearchedLibrary;
import kr.co.welletro.ecoepub3viewer.model.rest.BaseResponse;
import kr.co.welletro.ecoepub3viewer.support.AuthStore;
import kr.co.welletro.ecoepub3viewer.support.Toaster;
import kr.co.welletro.ecoepub3viewer.webservice.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    /**
     * Extra keys the caller fills before starting this activity. A missing extra leaves the
     * matching field null.
     */
    public static final String INTENT_LIBRARY_CODE = "INTENT_LIBRARY_CODE";
    public static final String INTENT_LIBRARY_NAME = "INTENT_LIBRARY_NAME";
    public static final String INTENT_LIBRARY_URL = "INTENT_LIBRARY_URL";
    public static final String INTENT_LOGIN_TYPE = "INTENT_LOGIN_TYPE";

    private String mLibraryCode;
    private String mLibraryName;
    String mLibraryHost;
    private String mLoginType;

    private TextView mTvTitle;
    private EditText mEtUserId;
    private EditText mEtPassword;
    CheckBox mCbPersistLogin;

    HashMap map;

    /**
     * Needs the views bound and the extras read first. SearchedLibrary maps mLoginType to the
     * hints and decides whether the password is masked.
     */
    private void updateUILabels() {
        mTvTitle.setText(mLibraryName);
        mEtUserId.setHint(SearchedLibrary.getLoginUserIdText(mLoginType));
        mEtPassword.setHint(SearchedLibrary.getLoginPasswordText(mLoginType));
        if (SearchedLibrary.isLoginSecured(mLoginType)) {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mEtUserId = (EditText) findViewById(R.id.et_userId);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mCbPersistLogin = (CheckBox) findViewById(R.id.cb_persist_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Views are bound before the extras are read, and updateUILabels needs both, so it runs
        // last.
        initializeViews();

        Intent intent = getIntent();

        mLibraryCode = intent.getStringExtra(INTENT_LIBRARY_CODE);
        mLibraryName = intent.getStringExtra(INTENT_LIBRARY_NAME);
        mLibraryHost = intent.getStringExtra(INTENT_LIBRARY_URL);
        mLoginType = intent.getStringExtra(INTENT_LOGIN_TYPE);

        Log.d("리도서관: ", mLibraryCode + "이름 : " + mLibraryName + "주소 : " + mLibraryHost + "타입 : " + mLoginType);

        updateUILabels();


    }

    @SuppressWarnings("unused")
    public void onLoginClick(View view) {
        final String userId = mEtUserId.getText().toString();
        // Checks run in order, so an empty user ID is reported before the password is looked at.
        // Nothing is trimmed, so a single space counts as input.
        if (userId.isEmpty()) {
            Toaster.showToastResource(R.string.msg_input_user_id);
        } else {
            final String password = mEtPassword.getText().toString();
            if (password.isEmpty()) {
                Toaster.showToastResource(R.string.msg_input_password);
            } else {
                // The overlay stays visible until one of the callbacks calls stopLoading.
                startLoading();

                final String libCode = mLibraryCode;
                // The request goes to the host AuthStore currently holds, not to mLibraryHost from
                // the intent.
                final Call<BaseResponse> responseCall = RestClient.getRestService(AuthStore.getLibraryHost()).login(
                    userId, password, password, libCode
                );

                responseCall.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        // The request did not complete, so the overlay is hidden and a generic
                        // error is shown.
                        stopLoading();
                        Toaster.showToastResource(R.string.msg_login_network_error);
                    }

                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        Log.d("리스펀스값", String.valueOf(response.body() != null && response.body().isSuccess()));
                        Log.d("리스펀스주소값", String.valueOf(responseCall.request()));
                        Log.d("리userIdpassword등 :", userId + "패스워드: " + "****" + "mLibrary주소 : " + mLibraryHost + "체크여뷰: " + mCbPersistLogin.isChecked());
                        // A non-2xx reply has a null body, so body().isSuccess throws. The catch
                        // turns that, and any other exception here, into the network error toast.
                        try {
                            stopLoading();

                            // Success saves the user ID, a hash of the password, the sent library
                            // code, the intent host and the persist-login choice, then closes the
                            // screen.
                            if (response.body().isSuccess()) {
                                AuthStore.saveSession(
                                    userId, AuthStore.hash(password), libCode, mLibraryHost, mCbPersistLogin.isChecked()
                                );

                                Toaster.showToastResource(R.string.msg_login_success);

                                finish();
                            } else {
                                // Shows the server's ResultMessage. If Result is null this throws,
                                // and the catch shows the network error instead.
                                Toaster.showToast(
                                    "%s", response.body().getResult().getResultMessage()
                                );
                            }
                        } catch (Exception e) {
                            Toaster.showToastResource(R.string.msg_login_network_error);
                        }
                    }
                });
            }
        }
    }
}

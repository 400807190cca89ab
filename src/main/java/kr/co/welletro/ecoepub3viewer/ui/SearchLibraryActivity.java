/*
 * Lets the user search libraries by name and pick one to log in to. onCreate wires the adapter and
 * runs a first search, and onSearchClick repeats it with the box's text. searchLibrary clears the
 * shared list mSearchedLibraries, cancels any pending call and enqueues a new request. Its
 * callback maps each returned Library into a SearchedLibrary, sorts by name and refreshes the
 * adapter, which reads that same list. Tapping a row asks for confirmation, saves the library's
 * code, name and host through AuthStore, then starts LoginActivity and closes this screen.
 */
package kr.co.welletro.ecoepub3viewer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.welletro.ecoepub3viewer.R;
import kr.co.welletro.ecoepub3viewer.model.SearchedLibrary;
import kr.co.welletro.ecoepub3viewer.model.rest.BaseResponse;
import kr.co.welletro.ecoepub3viewer.model.rest.Library;
import kr.co.welletro.ecoepub3viewer.support.AuthStore;
import kr.co.welletro.ecoepub3viewer.support.Toaster;
import kr.co.welletro.ecoepub3viewer.webservice.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchLibraryActivity extends BaseActivity {

    private EditText mEtSearchBox;
    private RecyclerView mRvSearchedLibraries;
    SearchedLibraryAdapter mSearchedLibraryAdapter;
    /**
     * Shared between searchLibrary, which clears it and fills it from each response, and the
     * adapter, which reads it by position.
     */
    List<SearchedLibrary> mSearchedLibraries = new ArrayList<>();
    /** the pending search; a new search cancels it, so its answer is not added as well */
    Call<BaseResponse> mSearchCall;

    /**
     * Keeps the name view found once per inflated row, so binding only sets text.
     */
    class SearchedLibraryViewHolder extends RecyclerView.ViewHolder {
        TextView tvLibraryName;

        public SearchedLibraryViewHolder(final View itemView) {
            super(itemView);
            tvLibraryName = (TextView) itemView.findViewById(R.id.tvLibraryName);
        }
    }

    class SearchedLibraryAdapter extends RecyclerView.Adapter<SearchedLibraryViewHolder> {

        @Override
        public SearchedLibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false applies the parent's layout params while
            // leaving attachment to the RecyclerView.
            final View itemView = getLayoutInflater().inflate(R.layout.item_library, parent, false);
            SearchedLibraryViewHolder holder = new SearchedLibraryViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(SearchedLibraryViewHolder holder, int position) {
            // Held final so the listener below captures this row's library; when a holder is
            // rebound, a new listener replaces the old one.
            final SearchedLibrary library = mSearchedLibraries.get(position);
            holder.tvLibraryName.setText(library.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is saved or started unless the positive button is pressed; the
                    // negative button has no listener and only dismisses the dialog.
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.label_library_login)
                            .setMessage(R.string.msg_login_confirm)
                            .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The login type goes only into the intent, while AuthStore
                                    // receives code, name and host.
                                    Intent intent = new Intent(mActivity, LoginActivity.class);
                                    intent.putExtra("INTENT_LIBRARY_CODE", library.getCode());
                                    intent.putExtra("INTENT_LIBRARY_NAME", library.getName());
                                    intent.putExtra("INTENT_LIBRARY_URL", library.getHost());
                                    intent.putExtra("INTENT_LOGIN_TYPE", library.getLoginType());
                                    AuthStore.saveCredentials(library.getCode(),library.getName(),library.getHost());
                                    Log.d("리도서관 코드 : ",library.getCode());
                                    Log.d("리도서관 이름 : ",library.getName());
                                    Log.d("리도서관 주소 : ",library.getHost());
                                    Log.d("리도서관 로그인타입 : ",library.getLoginType());
                                    startActivity(intent);
                                    // Finishing removes this screen from the back stack, so Back
                                    // from LoginActivity does not return to the list.
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.label_no, null)
                            .show()
                    ;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mSearchedLibraries.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_library);

        mEtSearchBox = (EditText) findViewById(R.id.etSearchBox);
        mRvSearchedLibraries = (RecyclerView) findViewById(R.id.rvSearchedLibraries);
        mSearchedLibraryAdapter = new SearchedLibraryAdapter();
        mRvSearchedLibraries.setAdapter(mSearchedLibraryAdapter);

        // 초기 리스트 출력
        searchLibrary();
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onSearchClick(View view) {
        searchLibrary();
    }

    private void searchLibrary() {
        String libraryName = mEtSearchBox.getText().toString();
        // The list is emptied before the request is sent, so results are only ever the latest
        // response's, never appended to older ones.
        mSearchedLibraries.clear();

        if (mSearchCall != null) {
            // A cancelled call reports through onFailure, where the isCanceled check keeps it from
            // showing a failure toast.
            mSearchCall.cancel();
        }
        mSearchCall = RestClient.getRestService().searchLibraries(
                libraryName, 1, 9999);
        mSearchCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                try {
                    // A missing body, contents or list throws here and lands in the catch, which
                    // shows the connection-failed toast instead of a partial list.
                    List<Library> libraries = response.body().getContents().getLibraryList();
                    for (Library library : libraries) {
                        SearchedLibrary searchedLibrary = new SearchedLibrary();
                        searchedLibrary.setHost(library.getB2BHost());
                        searchedLibrary.setCode(library.getLibCode());
                        searchedLibrary.setName(library.getLibName());
                        searchedLibrary.setLoginType(library.getLoginType());
                        mSearchedLibraries.add(searchedLibrary);
                    }


                    // 도서관 리스트를 가나다순으로 정렬
                    Collections.sort(mSearchedLibraries, new Comparator<SearchedLibrary>() {
                        @Override
                        public int compare(SearchedLibrary lhs, SearchedLibrary rhs) {
                            return lhs.getName().compareTo(rhs.getName());
                        }
                    });

                    mSearchedLibraryAdapter.notifyDataSetChanged();
                    // An empty result list is reported to the user rather than left as a silent
                    // blank screen.
                    if (mSearchedLibraries.isEmpty()) {
                        Toaster.showToastResource(R.string.msg_warn_no_library);
                    }
                } catch (Exception e) {
                    Toaster.showToastResource(R.string.msg_warn_connect_failed);
                }           }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Failures caused by our own cancel in searchLibrary stay silent; only real
                // network errors warn.
                if (!call.isCanceled()) {
                    Toaster.showToastResource(R.string.msg_warn_connect_failed);
                }
            }
        });
        // enqueue returns at once, so this refresh runs before any response and shows the
        // just-cleared list while the request is pending.
        mSearchedLibraryAdapter.notifyDataSetChanged();
    }
}

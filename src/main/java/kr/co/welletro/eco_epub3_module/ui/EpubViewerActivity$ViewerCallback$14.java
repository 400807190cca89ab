package kr.co.welletro.eco_epub3_module.ui;

import kr.co.welletro.eco_epub3_module.Model.SearchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one JSON batch of search hits for a single idref and appends them to the adapter.
 */
class EpubViewerActivity$ViewerCallback$14 implements Runnable {
    final EpubViewerActivity$ViewerCallback this$1;
    final String val$result;

    EpubViewerActivity$ViewerCallback$14(EpubViewerActivity$ViewerCallback callback, String result)
    {
        this.this$1 = callback;
        this.val$result = result;
    }

    public void run() {
        try {
            // A JSONException ends the batch. Entries already added stay in the adapter.
            JSONObject resultObject = new JSONObject(this.val$result);
            String keyword = resultObject.getString("keyword");
            // Batches for any keyword other than the current one are dropped, so an earlier search
            // cannot add rows to the current list.
            if(this.this$1.this$0.mCurrentKeyword.equals(keyword)) {
                String idref = resultObject.getString("idref");
                JSONArray resultArray = resultObject.getJSONArray("result");

                for(int i = 0; i < resultArray.length(); ++i) {
                    JSONObject entry = resultArray.getJSONObject(i);
                    String cfi = entry.getString("cfi");
                    int offset = entry.getInt("offset");
                    String surroundingText = entry.getString("surroundingText");
                    // The snippet holds up to 150 characters, starting 80 before the hit. Offset
                    // 200 in 500 characters gives substring(120, 270), and offset 30 gives
                    // substring(0, 150).
                    int start = Math.max(0, offset - 80);
                    surroundingText = surroundingText.substring(start, Math.min(surroundingText.length(), start + 150));
                    // The case-insensitive keyword test runs on the untrimmed text from the JSON.
                    if(entry.getString("surroundingText").toLowerCase().indexOf(this.this$1.this$0.mCurrentKeyword.toLowerCase()) >= 0) {
                        SearchResult searchResult = new SearchResult();
                        searchResult.setKeyword(keyword);
                        searchResult.setIdref(idref);
                        searchResult.setCfi(cfi);
                        searchResult.setOffset(offset);
                        searchResult.setSurroundingText(surroundingText);
                        // With no adapter, hits are dropped. Otherwise the list is refreshed after
                        // every single add.
                        if(this.this$1.this$0.mSearchResultAdapter != null) {
                            this.this$1.this$0.mSearchResultAdapter.add(searchResult);
                            this.this$1.this$0.mSearchResultAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            ;
        }
    }
}

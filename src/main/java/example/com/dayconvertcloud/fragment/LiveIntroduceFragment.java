/*
 * Shows a live session's introduction in a WebView: onCreateView inflates the layout, binds
 * webContent through ButterKnife and loads the url_content argument as an HTML string rather than
 * opening it as an address.
 */
package example.com.dayconvertcloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import example.com.dayconvertcloud.R;

/**
 * 直播简介（参数"url_content"，HTML或文字）
 */
public class LiveIntroduceFragment extends Fragment {

    @BindView(R.id.web_content)
    WebView webContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_introduce, null);
        ButterKnife.bind(this, view);
        String content = getArguments().getString("url_content");
        // A missing argument becomes an empty page instead of null; the null base URL leaves
        // relative links in the content with nothing to resolve against, and the text is read as
        // UTF-8.
        webContent.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
        return view;
    }
}

// Stand-in for the QQ client (package com.tencent.mobileqq, or TIM / QQ HD with the same entry), its entry screen
// com.tencent.mobileqq.activity.JumpActivity that apps hand shares to. It takes:
//  - ACTION_SEND (a share handed over without a result): text (EXTRA_TEXT) or a picture (EXTRA_STREAM);
//  - ACTION_VIEW mqqapi://share/to_fri | mqqapi://share/to_qzone | mqqapi://qzone/publish with the share's fields as
//    extras, started for a result: to a friend or to QZone a web page (req_type 1: title and targetUrl) or, to a
//    friend, a local picture (req_type 5: imageLocalUrl); published on QZone (req_type 3) a summary and/or local
//    pictures (imageUrl).
// It checks the share and closes at once; a caller waiting for a result gets RESULT_OK with "result" = "complete",
// or "result" = "error" with "error_code" -1 and "error_detail" naming what it cannot take. It prints one line
// "QQ <answer> <target>". It never cancels: a cancel is RESULT_CANCELED, the user backing out before it answers.
package com.tencent.mobileqq.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torvinor.stub.Pictures;

import java.io.File;
import java.util.ArrayList;

public class JumpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String target = Intent.ACTION_SEND.equals(intent.getAction()) ? "send" : String.valueOf(intent.getData());
        String error = check(intent, target);
        System.out.println("QQ " + (error == null ? "complete" : "error(" + error + ")") + " " + target);
        Intent result = new Intent();
        if (error == null) {
            result.putExtra("result", "complete");
        } else {
            result.putExtra("result", "error").putExtra("error_code", -1).putExtra("error_detail", error);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /** What the share lacks, or null when QQ takes it. */
    private String check(Intent intent, String target) {
        int type = intent.getIntExtra("req_type", 0);
        switch (target) {
            case "send":
                Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (stream != null) return readable(stream) ? null : "picture unreadable";
                return TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_TEXT)) ? "empty text" : null;
            case "mqqapi://share/to_fri":
            case "mqqapi://share/to_qzone":
                if (type == 5 && target.endsWith("to_fri")) {
                    String path = intent.getStringExtra("imageLocalUrl");
                    return path != null && readable(Uri.fromFile(new File(path))) ? null : "picture unreadable";
                }
                if (type != 1) return "unsupported req_type " + type;
                if (TextUtils.isEmpty(intent.getStringExtra("targetUrl"))) return "targetUrl missing";
                return TextUtils.isEmpty(intent.getStringExtra("title")) ? "title missing" : null;
            case "mqqapi://qzone/publish":
                if (type != 3) return "unsupported req_type " + type;
                ArrayList<String> pictures = intent.getStringArrayListExtra("imageUrl");
                if (pictures != null) {
                    for (String path : pictures) {
                        if (!readable(Uri.fromFile(new File(path)))) return "picture unreadable";
                    }
                }
                boolean none = pictures == null || pictures.isEmpty();
                return none && TextUtils.isEmpty(intent.getStringExtra("summary")) ? "empty share" : null;
            default:
                return "unknown request " + target;
        }
    }

    private boolean readable(Uri uri) {
        return Pictures.decodes(getContentResolver(), uri);
    }
}

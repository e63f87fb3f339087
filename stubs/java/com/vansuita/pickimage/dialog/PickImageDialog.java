// Stand-in for the PickImage library's PickImageDialog (not served by any registry here). show() asks
// Android for an image (ACTION_GET_CONTENT, image/*) through a fragment without a view, decodes the
// answer into a Bitmap and hands a PickResult to the activity's onPickResult; a failure hands one with
// its error. A pick the user cancels hands nothing.
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.IOException;
import java.io.InputStream;

public class PickImageDialog extends Fragment {

    private static final int REQUEST_PICK = 0x5049;
    private static final String TAG = "PickImageDialog";

    public static PickImageDialog build(PickSetup setup) {
        return new PickImageDialog();
    }

    public PickImageDialog show(FragmentActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().add(this, TAG).commitNow();
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        FragmentActivity activity = getActivity();
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        if (resultCode != Activity.RESULT_OK || !(activity instanceof IPickResult)) {
            return;
        }
        ((IPickResult) activity).onPickResult(decode(data));
    }

    private PickResult decode(Intent data) {
        if (data == null || data.getData() == null) {
            return new PickResult(null, new IOException("No image was chosen"));
        }
        try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return new PickResult(null, new IOException("The file chosen is not an image"));
            }
            return new PickResult(bitmap, null);
        } catch (IOException | RuntimeException e) {
            return new PickResult(null, e);
        }
    }
}

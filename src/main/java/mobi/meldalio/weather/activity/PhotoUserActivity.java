/*
 * Takes the user through sign-in, loading the profile and sharing photos. loadData shows the
 * sign-in prompt or calls loadUser, depending on whether UserCache has a user id. Sign-in returns
 * through onActivityResult, registers the account with PhotoService and caches the id before
 * loading the user. The referral code from the profile is kept in photoOwner, which loadPhotos and
 * a finished share both need. Picked or taken pictures are placed in the cache directory and
 * passed by path to PhotoShareActivity, and a delete removes a photo from the list only after
 * PhotoService reports success.
 */
package mobi.meldalio.weather.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TimeZone;

import app.model.UserInfo;
import app.stock.PhotoService;
import app.util2.UserCache;
import image.ImageTask;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.adapter.PhotoAdapter;
import mobi.meldalio.weather.view.EmptyView;

/**
 * The user's page of the photo service (the drawer's photos button): signed out, a sign-in
 * prompt; signed in, the user's name, avatar and referral code, the photos they shared (a tap
 * offers to delete one) and buttons to share a new photo, chosen or taken, through
 * PhotoShareActivity.
 */
public class PhotoUserActivity extends BaseActivity implements PhotoAdapter.PhotoClickListener {

    /**
     * Distinct request codes let onActivityResult tell the four returns apart.
     */
    private static final int REQUEST_SIGN_IN = 120;
    private static final int REQUEST_PICK_PHOTO = 121;
    private static final int REQUEST_TAKE_PHOTO = 122;
    private static final int REQUEST_SHARE_PHOTO = 123;

    private View viewUser;
    private SimpleDraweeView ivAvatar;
    private TextView tvUserName;
    private TextView tvReferralCode;
    private View viewButtons;
    private RecyclerView recyclerView;
    private EmptyView emptyView;

    /**
     * Shared with the adapter; every change goes through this list followed by a notify call.
     */
    private final ArrayList<ImageTask> photos = new ArrayList<>();
    private PhotoAdapter adapter;
    /** The code the user's photos are shared under, once known. */
    private String photoOwner;

    @Override
    protected int getLayoutId() {
        return R.layout.photo_user_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.my_photos;
    }

    @Override
    protected void initViews() {
        viewUser = findViewById(R.id.viewUser);
        ivAvatar = findViewById(R.id.ivAvatar);
        tvUserName = findViewById(R.id.tvUserName);
        tvReferralCode = findViewById(R.id.tvReferralCode);
        viewButtons = findViewById(R.id.viewButtons);
        recyclerView = findViewById(R.id.recycleView);
        emptyView = findViewById(R.id.emptyView);
        // The activity is its own click listener, so taps arrive in onPhotoClick with the adapter
        // position.
        adapter = new PhotoAdapter(this, photos, this);
        // The photos are shown in three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setupListeners() {
        findViewById(R.id.btnPickPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        findViewById(R.id.btnTakePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
    }

    @Override
    protected void loadData() {
        String userId = UserCache.getInstance().getUserId();
        // A null or empty id means the user is signed out.
        if (TextUtils.isEmpty(userId)) {
            showSignedOut();
        } else {
            loadUser(userId);
        }
    }

    private void showSignedOut() {
        // Hides the profile, the buttons and the grid, so only the sign-in prompt is left.
        viewUser.setVisibility(View.GONE);
        viewButtons.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setTitle(R.string.sign_in);
        emptyView.setSummary(R.string.sign_in_summary);
        emptyView.setButtonText(R.string.sign_in);
        emptyView.setOnClickButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // Asks for the email on top of the default sign-in; the result returns to onActivityResult
        // under REQUEST_SIGN_IN.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), REQUEST_SIGN_IN);
    }

    /** Registers the signed-in account with the photo service, then shows the user's page. */
    private void onSignedIn(final GoogleSignInAccount account) {
        showLoadingDialog();
        PhotoService.getInstance(this).registerUser(account, new PhotoService.RegisterCallback() {
            @Override
            public void onResult(boolean success) {
                // The dialog is dismissed before the finishing check, so it never outlives the
                // call.
                dismissLoadingDialog();
                if (isFinishing()) {
                    return;
                }
                // After a failed registration nothing is cached, and the page stays signed out.
                if (!success) {
                    Toast.makeText(activityContext, R.string.oops_summary, Toast.LENGTH_LONG).show();
                    return;
                }
                // If the JSON cannot be built, nothing is cached and the user is not loaded.
                try {
                    // The user info is cached under this id; the photo service's answer replaces
                    // it once loaded.
                    UserCache.getInstance().saveUserInfo(new JSONObject().put("userId", account.getId()).toString());
                } catch (JSONException e) {
                    return;
                }
                loadUser(account.getId());
            }
        });
    }

    private void loadUser(String userId) {
        // Shows the profile and buttons and hides the empty view straight away, before the answer
        // arrives.
        viewUser.setVisibility(View.VISIBLE);
        viewButtons.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        PhotoService.getInstance(this).fetchUserInfo(userId, new PhotoService.UserInfoCallback() {
            @Override
            public void onUserInfo(UserInfo userInfo) {
                if (isFinishing()) {
                    return;
                }
                // A failed lookup puts an error in the name field; no photos are requested,
                // because photoOwner stays unset.
                if (userInfo == null) {
                    tvUserName.setText(R.string.oops_summary);
                    return;
                }
                tvUserName.setText(userInfo.getUserName());
                ivAvatar.setImageURI(userInfo.getPhotoUrl());
                // Without a referral code there is no owner to list photos for, so no photos are
                // requested.
                if (!TextUtils.isEmpty(userInfo.getReferralCode())) {
                    tvReferralCode.setText(getString(R.string.your_code, userInfo.getReferralCode()));
                    // Photos are shared under the user's referral code (see PhotoShareActivity).
                    photoOwner = userInfo.getReferralCode();
                    loadPhotos();
                }
            }
        });
    }

    private void loadPhotos() {
        // Asks for the first page, at offset 0, in the device's time zone id.
        PhotoService.getInstance(this).loadUserPhotos(photoOwner, 0, TimeZone.getDefault().getID(),
                new PhotoService.PhotoListCallback() {
                    @Override
                    public void onLoadStart() {
                    }

                    @Override
                    public void onPhotosLoaded(ArrayList<ImageTask> loaded) {
                        if (isFinishing()) {
                            return;
                        }
                        // The list is replaced as a whole, so a reload after a share shows the new
                        // list without duplicates.
                        photos.clear();
                        if (loaded != null) {
                            photos.addAll(loaded);
                        }
                        adapter.notifyDataSetChanged();
                        showPhotosOrEmpty();
                    }
                });
    }

    private void showPhotosOrEmpty() {
        // Switches between the grid and the empty view; the empty view's button starts a pick,
        // just as the pick button does.
        boolean empty = photos.isEmpty();
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            emptyView.setTitle(R.string.no_photos);
            emptyView.setSummary(R.string.no_photos_summary);
            emptyView.setButtonText(R.string.pick_photo);
            emptyView.setOnClickButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickPhoto();
                }
            });
        }
    }

    private void pickPhoto() {
        // Any image type is accepted through a chooser; copyPicked still stores the copy under a
        // .jpg name.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_photo)), REQUEST_PICK_PHOTO);
    }

    /** The camera writes the photo to this file in the cache directory. */
    private File takenPhotoFile() {
        // The name is the same every time, so each new capture overwrites the previous one.
        return new File(getCacheDir(), "photo_taken.jpg");
    }

    private void takePhoto() {
        // The authority must match the FileProvider declared under the package name plus
        // ".share.provider"; the camera app can reach the file only through this URI and the grant
        // flags below.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".share.provider", takenPhotoFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /** Copies the chosen picture to the cache directory, where PhotoShareActivity reads it. */
    private File copyPicked(Uri uri) {
        // The name is fixed, so each pick overwrites the previous copy.
        File file = new File(getCacheDir(), "photo_picked.jpg");
        // Try-with-resources closes both streams, also on the early returns.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null, and the pick is then treated as invalid.
            if (in == null) {
                return null;
            }
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in is handled whatever the result code; the returned task decides, so a cancelled
        // sign-in ends in the sign_in_unavailable toast.
        if (requestCode == REQUEST_SIGN_IN) {
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        onSignedIn(task.getResult());
                    } else {
                        Toast.makeText(activityContext, R.string.sign_in_unavailable, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = copyPicked(data.getData());
            if (file == null) {
                Toast.makeText(this, R.string.invalid_photo, Toast.LENGTH_LONG).show();
            } else {
                // Passes false for a picked picture and true for a taken one; the share comes back
                // under REQUEST_SHARE_PHOTO.
                PhotoShareActivity.start4(this, file.getPath(), false, REQUEST_SHARE_PHOTO);
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // The camera wrote to takenPhotoFile, so that path is passed on and no data intent is
            // needed.
            PhotoShareActivity.start4(this, takenPhotoFile().getPath(), true, REQUEST_SHARE_PHOTO);
        } else if (requestCode == REQUEST_SHARE_PHOTO && resultCode == RESULT_OK && photoOwner != null) {
            loadPhotos();
        }
    }

    /** A tap on one of the user's photos offers to delete it. */
    @Override
    public void onPhotoClick(int position) {
        // The photo is captured now, so the dialog deletes this object even if the list changes
        // while it is open.
        final ImageTask photo = photos.get(position);
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_photo)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePhoto(photo);
                    }
                })
                .show();
    }

    private void deletePhoto(final ImageTask photo) {
        showLoadingDialog();
        // The service gets the photo's coordinates, id and URL.
        PhotoService.getInstance(this).deletePhoto(photo.getLat(), photo.getLng(), photo.getId(), photo.getUrl(),
                new PhotoService.ResultCallback2() {
                    @Override
                    public void onResult(boolean success) {
                        dismissLoadingDialog();
                        if (isFinishing()) {
                            return;
                        }
                        if (success) {
                            // The photo is looked up again by object, since its position may have
                            // moved while the call ran; if it is already gone, it is skipped.
                            int index = photos.indexOf(photo);
                            if (index >= 0) {
                                photos.remove(index);
                                adapter.notifyItemRemoved(index);
                            }
                            // Switches to the empty view once the last photo is gone.
                            showPhotosOrEmpty();
                        } else {
                            Toast.makeText(activityContext, R.string.oops_summary, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}

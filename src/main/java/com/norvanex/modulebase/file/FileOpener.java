/*
 * Opens, installs or shares a file chosen by the lowercased text after the last dot in its path.
 * APKs go to the installer, web pages are posted to the main screen over EventBus, and audio,
 * video, image and archive files go through a system chooser with a fixed MIME type. Any other
 * extension looks up a MIME type from lastname. If no app can take it, or the path has no
 * extension, a bottom menu lets the user pick a type. On N and above files are passed as
 * FileProvider content URIs with a read grant, and below N as file URIs. The context comes from
 * the constructor and is used by every method.
 */
package com.norvanex.modulebase.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.R;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class FileOpener {

    /**
     * Used for starting activities, toasts, strings and provider URIs. The web-page branches cast
     * it to Activity and showOpenChooser casts it to AppCompatActivity, so those paths need such a
     * context.
     */
    private Context context;

    public FileOpener(Context context) {
        this.context = context;
    }

    /**
     * Returns the lowercased text after the last dot, so "Clip.MP4" gives "mp4". A path with no
     * dot, or one that ends in a dot, gives "unknown". The last dot is searched across the whole
     * string, so "/sd/dir.v2/file" gives "v2/file".
     */
    public String getExtension(String url) {
        int pos = url.lastIndexOf(".");
        if (pos == -1 || pos == url.length() - 1) {
            return "unknown";
        } else {
            return url.substring(pos + 1).toLowerCase();
        }
    }

    /**
     * Each is* predicate is an exact, case-sensitive match against a fixed set, so callers must
     * pass the lowercased extension. A null argument gives false because the literal is the
     * receiver.
     */
    public boolean isCrx(String lastName) {
        return "crx".equals(lastName);
    }

    public boolean isApk(String lastname) {
        return "apk".equals(lastname);
    }

    public boolean isImage(String lastname) {
        return "png".equals(lastname) || "gif".equals(lastname)
                || "jpg".equals(lastname);
    }

    public boolean isAudio(String ext) {
        return "mp3".equals(ext) || "flac".equals(ext) || "aac".equals(ext)
                || "amr".equals(ext) || "wav".equals(ext) || "m4a".equals(ext)
                || "ogg".equals(ext);
    }

    public boolean isWebPage(String ext) {
        return "mht".equals(ext) || "html".equals(ext) || "htm".equals(ext);
    }

    public boolean isVideo(String ext) {
        return "mp4".equals(ext) || "avi".equals(ext) || "m3u8".equals(ext)
                || "3gp".equals(ext) || "ts".equals(ext) || "wmv".equals(ext);
    }

    public boolean isArchive(String ext) {
        return "zip".equals(ext) || "gz".equals(ext) || "7z".equals(ext);
    }

    public boolean isDocument(String ext) {
        return "doc".equals(ext) || "docx".equals(ext) || "ppt".equals(ext)
                || "pptx".equals(ext) || "xls".equals(ext) || "xlsx".equals(ext)
                || "pdf".equals(ext) || "epub".equals(ext);
    }

    /**
     * Kept apart from isArchive because rar files take their own branch with the MIME type
     * application/rar.
     */
    public boolean isRar(String ext) {
        return "rar".equals(ext);
    }

    // On N and above, the file is exposed through the same provider as the other branches
    private Uri toOpenUri(String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, DeviceUtils.getAppPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    // Lets the user pick a MIME type when the file can't be opened by its extension
    private void showOpenChooser(final String path, String[] stringItems,
                                 final String[] stringtypes) {
        BottomMenu.show((AppCompatActivity) context, stringItems,
                new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        try {
                            if (stringtypes[index].equals("apk/*")) {
                                installApk(path);
                            } else {
                                Intent intent = new Intent();
                                Uri uri = toOpenUri(path);
                                intent.setDataAndType(uri, stringtypes[index]);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(Intent.createChooser(intent, "other"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setTitle(context.getString(R.string.as_other));
    }


    /**
     * The branch is chosen from the extension of path. lastname is used only in the fallback
     * branch, to look up a MIME type. For example, "/x/a.MP3" gives "mp3" and opens the audio
     * chooser, while "/x/README" has no dot and goes straight to the type menu.
     */
    public void openFile(String lastname, final String path) {
        String stringItems[] = {"文本", "音频", "视频", "图片", "应用", "压缩包", "其他"};
        final String stringtypes[] = {"text/*", "audio/*", "video/*", "image/*", "apk/*", "application/zip", "application/*"};
        int pos = path.lastIndexOf(".");
        if (pos == -1 || pos == path.length() - 1) {
            showOpenChooser(path, stringItems, stringtypes);
            return;
        }
        // The no-extension case returned above, so this can't yield "unknown" as getExtension
        // does.
        String ext = path.substring(pos + 1).toLowerCase();
        if (isApk(ext)) {//安装应用
            installApk(path);
        } else if (isWebPage(ext)) {//打开网页
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, "file://" + path));
            ((Activity) context).finish();
        } else if (isAudio(ext)) {//打开音频
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = toOpenUri(path);
            intent.setDataAndType(uri, "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "audio"));
        } else if (isVideo(ext)) {//打开视频

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The BROWSABLE category limits the chooser to activities that declare it; the image
            // branch does the same.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri uri = toOpenUri(path);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(uri, "video/*");
            context.startActivity(Intent.createChooser(intent, "video"));
        } else if (isImage(ext)) {//打开图片
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri uri = toOpenUri(path);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(uri, "image/*");
            context.startActivity(Intent.createChooser(intent, "image"));
        } else if (isArchive(ext)) {//打开压缩包
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = toOpenUri(path);
            intent.setDataAndType(uri, "application/zip");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "zip"));
        } else if (isRar(ext)) {  //rar
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri uri = toOpenUri(path);
            intent.setDataAndType(uri, "application/rar");
            // setFlags replaces all flags, so the read grant is added after it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "rar"));
        } else {//其他搜索方式
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The MIME type comes from lastname, not from the extension worked out above. If
                // an ActivityNotFoundException is thrown, the type menu is shown instead.
                String mime = FileUtils.getMimeType(lastname);
                File file = new File(path);
                if (!file.exists()) {
                    Toast.makeText(context, R.string.have_delete, Toast.LENGTH_LONG).show();
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //判断版本是否在7.0以上
                    Uri photoURI = FileProvider.getUriForFile(context, DeviceUtils.getAppPackageName() + ".fileprovider",
                            file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(photoURI, mime);
                } else {
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, mime);
                }
                context.startActivity(Intent.createChooser(intent, "other"));
            } catch (android.content.ActivityNotFoundException e) {
                showOpenChooser(path, stringItems, stringtypes);
            }

        }
    }

    /**
     * If the current context's class name does not contain "MainActivity", the main screen is
     * started first, which needs an Activity context. The ADDCRXON event with the path is posted
     * after that call returns.
     */
    public void addCrx(String path) {
        if (!context.getClass().getSimpleName().contains("MainActivity")) {
            ActivityLauncher.openMain(context, "");
        }
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.ADDCRXON, path));
    }

    /**
     * Routes files as openFile does, with three differences: crx files go to addCrx, video opens
     * in the app's own player, and install failures show a toast. Images have no branch of their
     * own here, so they take the generic MIME lookup path.
     */
    public void openFileFromView(String lastname, final String path, View view) {

        String stringItems[] = {"文本", "音频", "视频", "图片", "应用", "压缩包", "其他"};
        final String stringtypes[] = {"text/*", "audio/*", "video/*", "image/*", "apk/*", "application/zip", "application/*"};
        int pos = path.lastIndexOf(".");
        if (pos == -1 || pos == path.length() - 1) {
            showOpenChooser(path, stringItems, stringtypes);
            return;
        }
        String ext = path.substring(pos + 1).toLowerCase();
        if (isApk(ext)) {//安装应用
            try {
                installApk(path);
            } catch (Exception e) {
                ToastUtils.show(context, "安装失败");
                e.printStackTrace();
            }
        } else if (isCrx(ext)) {
            addCrx(path);
        } else if (isWebPage(ext)) {//打开网页
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, "file://" + path));
            ((Activity) context).finish();
        } else if (isAudio(ext)) {//打开音频
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = toOpenUri(path);
            intent.setDataAndType(uri, "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "audio"));

        } else if (isVideo(ext)) {//打开视频
            // The path is passed as both url and name. The application object works as the context
            // because openVideoPlayer sets NEW_TASK.
            ActivityLauncher.openVideoPlayer(BaseApplication.getInstance(), path, path);
        } else if (isArchive(ext)) {//打开压缩包
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = toOpenUri(path);
            intent.setDataAndType(uri, "application/zip");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "zip"));
        } else if (isRar(ext)) {  //rar
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri uri = toOpenUri(path);
            intent.setDataAndType(uri, "application/rar");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "rar"));
        } else {//其他搜索方式
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String mime = FileUtils.getMimeType(lastname);
                File file = new File(path);
                if (!file.exists()) {
                    Toast.makeText(context, R.string.have_delete, Toast.LENGTH_LONG).show();
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //判断版本是否在7.0以上
                    Uri photoURI = FileProvider.getUriForFile(context, DeviceUtils.getAppPackageName() + ".fileprovider",
                            file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(photoURI, mime);
                } else {
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, mime);
                }
                context.startActivity(Intent.createChooser(intent, "other"));
            } catch (android.content.ActivityNotFoundException e) {
                showOpenChooser(path, stringItems, stringtypes);
            }

        }
    }

    public void shareFile(String lastname, String path) {
        try {
            String mime = "";
            if (!TextUtils.isEmpty(lastname)) {
                mime = FileUtils.getMimeType(lastname);
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(path);
            if (TextUtils.isEmpty(mime)) {
                shareIntent.setType("application/*");
            } else {
                shareIntent.setType(mime);
            }
            if (!file.exists()) {
                Toast.makeText(context, R.string.have_delete, Toast.LENGTH_LONG).show();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //判断版本是否在7.0以上
                Uri contentUri = FileProvider.getUriForFile(context, DeviceUtils.getAppPackageName() + ".fileprovider",
                        file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri uri = Uri.fromFile(file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "发送文件...");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "发送文件...");
            context.startActivity(Intent.createChooser(shareIntent, "选择分享程序"));


        } catch (Exception e) {
            Toast.makeText(context, R.string.open_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An empty or null path returns silently, and a missing file shows the have_delete toast. On O
     * and above, if the app may not yet request installs, it opens this package's unknown-sources
     * settings page and then calls startApkInstall as well. Below O there is no check.
     */
    public void installApk(String path) {
        if (TextUtils.isEmpty(path)) return;
        final File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(context, R.string.have_delete, Toast.LENGTH_LONG).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = context.getPackageManager().canRequestPackageInstalls();
            if (!b) {
                //请求安装未知应用来源的权限
                Intent intent7 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + context.getPackageName()));
                intent7.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent7);
                startApkInstall(file);
                return;
            }
            startApkInstall(file);
        } else {
            startApkInstall(file);
        }
    }

    /**
     * Checks that the file exists again because it is protected and can be called on its own.
     * NEW_TASK lets it start from a non-Activity context, and the package-archive MIME type sends
     * the intent to the system installer.
     */
    protected void startApkInstall(File destination) {
        if (!destination.exists()) {
            return;
        }
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(context, DeviceUtils.getAppPackageName() + ".fileprovider", destination);
        } else {
            contentUri = Uri.fromFile(destination);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 临时添加一个读取Uri的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}

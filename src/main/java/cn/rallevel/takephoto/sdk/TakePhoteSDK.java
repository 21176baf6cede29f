/*
 * Lets an Activity offer the user a choice between taking a photo and picking an image, and turns
 * the returned activity result into a file path. The chooser is shown either as a full-screen
 * PopupWindow or as a translucent Dialog, and its buttons call openCamera or openPhotos. Those
 * start activities for result under the two request codes, so the host Activity must pass its own
 * onActivityResult call on to onActivityResult here. The camera flow stores its target path in the
 * static cameraPath before launching, and that stored path is what the camera result returns, so
 * launch and result share class-wide state. The static popup and dialog fields are set when each
 * chooser is shown and cleared when it closes.
 */
package cn.rallevel.takephoto.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import java.io.File;

public class TakePhoteSDK {
	/**
	 * Each request code is also used as the showWhat flag that decides which chooser buttons stay
	 * visible.
	 */
	public static final int PHOTO_PICKED_FROM_DATA = 7621;
	public static final int PHOTO_PICKED_FROM_CAMARE = 7622;

	private static PopupWindow choseWindow;
	private static Dialog choseDialog;
	/**
	 * Set by openCamera and read back by onActivityResult, so only the most recent camera launch
	 * can be reported.
	 */
	private static String cameraPath;

	/**
	 * 该方法必须在主线程中调用
	 * 
	 * @param context
	 *            必须是Activity Context
	 */
	public static void showChoseDialog(Context context) {
		// 7621 | 7622 is 7623, which matches neither case in the switch, so neither button is
		// hidden.
		showOpenPhotoDialog(context, PHOTO_PICKED_FROM_DATA
				| PHOTO_PICKED_FROM_CAMARE);
	}

	/**
	 * 只显示"打开相机"按钮。 该方法必须在主线程中调用
	 * 
	 * @param context
	 *            必须是Activity Context
	 */
	public static void showOnlyTakePhotoDialog(Context context) {
		showOpenPhotoDialog(context, PHOTO_PICKED_FROM_CAMARE);
	}

	/**
	 * 只显示"相册"按钮。 该方法必须在主线程中调用
	 * 
	 * @param context
	 *            必须是Activity Context
	 */
	public static void showOnlyChosePicDialog(Context context) {
		showOpenPhotoDialog(context, PHOTO_PICKED_FROM_DATA);
	}

	// ==========================================================================================
	// 以下3个接口使用了Dialog方式展示，尺寸样式可以自己进行定义。如果需要更换背景，需要在PicChoseView中进行修改。
	/**
	 * 使用Dialog方式展示提供给用户两种选择：拍照和相册
	 * 
	 */
	public static void showChoseDialogNew(Context context) {
		showOpenPhotoDialogNew(context, PHOTO_PICKED_FROM_DATA
				| PHOTO_PICKED_FROM_CAMARE);
	}

	/**
	 * 使用Dialog方式展示提供只提供给用户一个拍照选项
	 * 
	 */
	public static void showOnlyTakePhotoDialogNew(Context context) {
		showOpenPhotoDialogNew(context, PHOTO_PICKED_FROM_CAMARE);
	}

	/**
	 * 使用Dialog方式展示提供只提供给用户一个从相册选择
	 * 
	 */
	public static void showOnlyChosePicDialogNew(Context context) {
		showOpenPhotoDialogNew(context, PHOTO_PICKED_FROM_DATA);
	}

	/**
	 * 打开相册
	 * 
	 * @param context
	 *            必须是Activity Context
	 */
	public static void openPhotos(Context context) {
		// The cast fails for a non-Activity context, because startActivityForResult needs an
		// Activity to receive the result.
		if (context != null)
			startImagePick((Activity) context);
	}

	/**
	 * 打开相机 等同于openCamera(Context context,null);
	 * 
	 * @param context
	 *            必须是Activity Context
	 */
	public static void openCamera(Context context) {
		openCamera(context, null);
	}

	/**
	 * 打开相机
	 * 
	 * @param context
	 *            必须是Activity Context
	 * @param customPhotoPath
	 *            自定义拍摄后生成的照片存储地址,如果该参数传null，则使用默认的存储地址，该地址可以是SD卡上任意位置。
	 */
	public static void openCamera(Context context, String customPhotoPath) {
		if (context != null) {
			// A null or empty custom path falls back to a file named after the current millisecond
			// count, such as 1234567890123.jpg, placed wherever FileUtil.getCameraPath puts it for
			// this package.
			if (TextUtils.isEmpty(customPhotoPath)) {
				cameraPath = FileUtil.getCameraPath(
						context,
						System.currentTimeMillis() + ".jpg",
						context.getPackageName());
			} else {
				cameraPath = customPhotoPath;
			}
			try {
				// If no usable path is produced, no camera is launched, but cameraPath still holds
				// that empty value.
				if (!TextUtils.isEmpty(cameraPath)) {
					Log.e("TK", "cameraPath= "+ cameraPath);
					startCamearPic((Activity) context, cameraPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @return 照片绝对路径。
	 */
	public static String onActivityResult(Context context, int requestCode,
			int resultCode, Intent data) {
		String path = null;
		// A cancelled or failed pick returns null.
		if (context == null || resultCode != Activity.RESULT_OK) {
			return null;
		}
		// A request code other than these two leaves path null. The camera case ignores data and
		// trusts that the camera wrote to the stored path.
		switch (requestCode) {
		case PHOTO_PICKED_FROM_CAMARE:
			path = cameraPath;
			break;
		case PHOTO_PICKED_FROM_DATA:
			path = dealWithPickedData(context, data);
			break;
		}

		return path;
	}

	/**
	 * 工具类，如果是当前拍照路径，则删除之前创建的。不是通过该sdk拍摄的不会执行删除
	 * @param photoPath
	 *            onActivityResult中返回的文件地址
	 */
	public static void deleteTakePhotoPic(String photoPath) {
		try {
			// Only paths containing FileUtil.PATH_CAMERA_IMAGE are deleted, so a gallery image
			// returned by a pick is left alone.
			if (!TextUtils.isEmpty(photoPath)
					&& photoPath.contains(FileUtil.PATH_CAMERA_IMAGE)) {
				File takePhotoFile = new File(photoPath);
				if (takePhotoFile.isFile()) {
					takePhotoFile.delete();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*–––––––––––––––––––––––––––––––––––私有方法–––––––––––––––––––––––––––––––––––*/
	private static String dealWithPickedData(Context context, Intent data) {
		String picturePath = null;
		if (data != null) {
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				// The picked Uri is resolved through the content resolver, and the file path is
				// read from the DATA column of the first row.
				Cursor cursor = context.getContentResolver().query(
						selectedImage, null, null, null, null);
				if (cursor != null && cursor.moveToNext()) {
					int columnIndex = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					picturePath = cursor.getString(columnIndex);
					cursor.close();
				} else {
					if (cursor != null) cursor.close();
					picturePath = selectedImage.getPath();
				}
			}
		}
		return picturePath;
	}

	private static void showOpenPhotoDialog(final Context context, int showWhat) {
		if (context != null) {
			try {
				final PicChoseView content_view = new PicChoseView(context);
				content_view.getTakeTextView().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								TakePhoteSDK.openCamera(context);
								dismissWindow();
							}

						});
				content_view.getChoseTextView().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								TakePhoteSDK.openPhotos(context);
								dismissWindow();
							}
						});
				// The content view fills the screen, so a tap outside the two buttons reaches this
				// listener and closes the chooser.
				content_view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissWindow();
					}
				});
				switch (showWhat) {
				case PHOTO_PICKED_FROM_CAMARE:
					content_view.hideChoseBtn();
					break;
				case PHOTO_PICKED_FROM_DATA:
					content_view.hideTakeBtn();
					break;
				}

				choseWindow = new PopupWindow(content_view,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// A transparent background, so the full-screen content view draws over
				// the activity without an opaque frame.
				choseWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Focusable lets the popup take the Back key, which dismisses it without calling
				// dismissWindow.
				choseWindow.setFocusable(true);
				// Back dismisses without dismissWindow, so the field is cleared here.
				choseWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						choseWindow = null;
					}
				});
				// Gravity.BOTTOM with zero offsets anchors the full-screen view to the bottom of
				// the window that holds content_view.
				choseWindow.showAtLocation(content_view, Gravity.BOTTOM, 0, 0);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private static void showOpenPhotoDialogNew(final Context context,
			int showWhat) {
		if (context != null) {
			try {
				final PicChoseView content_view = new PicChoseView(context);
				content_view.getTakeTextView().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								TakePhoteSDK.openCamera(context);
								dismissDialog();
							}

						});
				content_view.getChoseTextView().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								TakePhoteSDK.openPhotos(context);
								dismissDialog();
							}
						});
				content_view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissDialog();
					}
				});
				switch (showWhat) {
				case PHOTO_PICKED_FROM_CAMARE:
					content_view.hideChoseBtn();
					break;
				case PHOTO_PICKED_FROM_DATA:
					content_view.hideTakeBtn();
					break;
				}

				// This translucent theme with no title bar lets the activity show through behind
				// the chooser view.
				choseDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				choseDialog.setContentView(content_view);
				choseDialog.setCancelable(true);
				choseDialog.setCanceledOnTouchOutside(true);
				// Back cancels without dismissDialog, so the field is cleared here.
				choseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						choseDialog = null;
					}
				});
				choseDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private static void dismissWindow() {
		// The null check makes repeated calls harmless. The dismiss listener also sets the field
		// to null, so clearing it twice is expected.
		if (choseWindow != null) {
			choseWindow.dismiss();
			choseWindow = null;
		}
	}

	private static void dismissDialog() {
		// Dismissing through this method does not fire the cancel listener, so the field is
		// cleared here instead.
		if (choseDialog != null) {
			choseDialog.dismiss();
			choseDialog = null;
		}
	}

	private static void startCamearPic(Activity activity, String filePath) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera app is asked to write the full image to this file URI. That is why
		// onActivityResult returns cameraPath and does not read the image from data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.parse("file://" + filePath));
		try {
			intent.putExtra("return-data", true);
			activity.startActivityForResult(intent, PHOTO_PICKED_FROM_CAMARE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static void startImagePick(Activity activity) {
		Intent intent = new Intent();
		// ACTION_PICK with an image/jpeg type asks a gallery app for a single image, which is
		// returned as a Uri and handled by dealWithPickedData.
		intent.setType("image/jpeg");
		intent.setAction(Intent.ACTION_PICK);
		activity.startActivityForResult(intent, PHOTO_PICKED_FROM_DATA);

	}

}

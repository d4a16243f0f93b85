/*
 * Static entry points for image and album actions. Quick actions either start an Intent chooser,
 * or run a DataManager or MediaRepository update on BackgroundExecutor and post an EventBus event.
 * The file-changing actions share one shape: each ImageEntity becomes a FileItem in a FileTask run
 * by TaskExecutor, and onItemStart sets the entity's target path. onItemFinished updates
 * DataManager for visible media, or MediaRepository for hidden and recycled media, plus
 * MediaStoreHelper. onTaskFinished calls the OnFinishListener with count > 0, shows a toast and
 * posts a DataChangeEvent2 with a per-action code. Move, hide, rename and restore change the
 * caller's entities in place.
 */
package app.gallery.imageops;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.print.PrintHelper;

import app.core.fileops.manager.MediaStoreHelper;
import com.lb.library.thread.TaskExecutor;
import app.core.fileops.model.DefaultTaskHandler;
import app.core.fileops.model.FileModel;
import app.core.fileops.task.CopyItem;
import app.core.fileops.task.DeleteItem;
import app.core.fileops.task.FileItem;
import app.core.fileops.task.FileTask;
import app.core.fileops.task.MoveItem;
import app.core.fileops.task.RenameItem;
import app.core.fileops.task.TransferItem;
import app.core.fileops.task.listener.FileItemListener;
import app.common.utils.PathUtils;
import app.gallery.common.permission.PermissionUtils;
import app.core.fileops.util.PrivatePathUtils;
import app.gallery.album.AlbumHelper;
import app.gallery.album.AppInitializer;
import app.gallery.data.store.AdManager;
import app.gallery.main.module.data.DataManager;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.event.EventBus;
import app.gallery.event.SortTypeChangeEvent;
import app.gallery.data.MediaRepository;
import app.dialog.AddToAlbumDialog;
import app.dialog.CollageDialog;
import app.dialog.ConfirmDialog;
import app.dialog.DeleteDialog;
import app.dialog.HideViewDialog;
import app.common.gallery.util.task.BackgroundExecutor;

import com.prisario.appwall.AppWall;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftDisplay;
import com.prisario.appwall.model.select.GiftSelector;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.VideoCutActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.image.ImageBitmapLoader;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.utils.CommonUtils;
import com.lb.library.AndroidUtil;
import app.gallery.imageops.FileNameUtils;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Actions on images and albums: print, share, edit, copy, move, rename,
 * hide, delete and restore.
 */
public class ImageActions {

	/** Prints the image from a background thread. */
	public static void saveBitmap(final BaseActivity activity, final ImageEntity entity) {
		// Runs on BackgroundExecutor so the full bitmap is loaded off the calling thread; any
		// failure while loading or printing is only logged.
		BackgroundExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					PrintHelper printHelper = new PrintHelper(activity.baseContext);
					// 1 is PrintHelper.SCALE_MODE_FIT, which fits the whole image on the page
					// instead of cropping it to fill.
					printHelper.setScaleMode(1);
					Bitmap bitmap = ImageBitmapLoader.loadBitmap(activity, entity);
					// The print job name is the file name from PathUtils.getFileName; when that
					// returns null the package name is used.
					String directory = PathUtils.getFileName(entity.getPath());
					if (directory == null) {
						directory = activity.getPackageName();
					}
					printHelper.printBitmap(directory, bitmap);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		});
	}

	/** Shows the collage dialog for the selected images. */
	public static CollageDialog showCollageDialog(BaseActivity activity, List<ImageEntity> imageList) {
		// CollageDialogCallback enforces the 9 and 18 item limits, so the dialog can be shown for
		// a selection of any size.
		CollageDialog dialog = new CollageDialog(activity, new CollageDialogCallback(imageList, activity));
		dialog.show();
		return dialog;
	}

	/** Opens the video cut screen. */
	public static boolean cutVideo(final BaseActivity activity, final ImageEntity entity) {
		// Returns true at once; VideoCutActivity is started only when AppInitializer.runAction
		// runs the Runnable.
		AppInitializer.runAction(activity, false, new Runnable() {
			@Override
			public void run() {
				VideoCutActivity.start(activity, entity, 4);
			}
		});
		return true;
	}

	/** Opens the file with an external app. */
	public static void openWith(Context context, ImageEntity entity) {
		String mime;
		Intent intent = new Intent("android.intent.action.VIEW");
		if (entity.isImage()) {
			mime = "image/*";
		} else {
			mime = "video/*";
		}
		intent.setDataAndType(ShareFileHelper.getFileUri(context, entity.getPath()), mime);
		if (Build.VERSION.SDK_INT >= 24) {
			// 3 is FLAG_GRANT_READ_URI_PERMISSION | FLAG_GRANT_WRITE_URI_PERMISSION, letting the
			// chosen app open the URI from ShareFileHelper.getFileUri.
			intent.addFlags(3);
		}
		// A failure to start the chooser is logged and otherwise ignored.
		try {
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.open_with)));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/** Adds images to or removes them from the favorites. */
	public static boolean setCollected(final Context context, final List<ImageEntity> imageList, final boolean collected) {
		BackgroundExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// updateCollected returns how many rows changed; the toast is shown either way,
				// but the change event is posted only when at least one row changed.
				int count = DataManager.getInstance().updateCollected(imageList, collected);
				ToastUtils.show(context, collected ? R.string.collection_add : R.string.collection_remove);
				if (count > 0) {
					EventBus.getInstance().post(DataChangeEvent2.create(1));
				}
			}
		});
		// Returns true before the update has run; the outcome is never reported back to the
		// caller.
		return true;
	}

	/** Renames an album. */
	public static boolean renameAlbum(final GroupEntity group, final String newName) {
		BackgroundExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// The event goes out only when DataManager reports at least one renamed row.
				if (DataManager.getInstance().renameAlbum(group, newName) > 0) {
					EventBus.getInstance().post(DataChangeEvent2.create(2));
				}
			}
		});
		return true;
	}

	/** Sets the image as wallpaper or contact photo. */
	public static void setImageAs(BaseActivity activity, ImageEntity entity) {
		Intent intent = new Intent("android.intent.action.ATTACH_DATA");
		intent.putExtra("mimeType", "image/*");
		// Read grant on every API level; on 24 and above the flag 3 below adds read and write.
		intent.addFlags(1);
		// A hidden image, or any image on API 31+ without all-files access, gets a file URI;
		// otherwise it gets the MediaStore URI. Example: a visible image on API 29 uses
		// getMediaUri, while the same image on API 33 without the permission uses getFileUri.
		intent.setDataAndType(
				(!entity.isHidden() && (Build.VERSION.SDK_INT < 31 || PermissionUtils.hasAllFilesAccess()))
						? ShareFileHelper.getMediaUri(activity, entity.getPath())
						: ShareFileHelper.getFileUri(activity, entity.getPath()),
				"image/*");
		if (Build.VERSION.SDK_INT >= 24) {
			intent.addFlags(3);
		}
		try {
			// Started for result with request code 7, so the outcome comes back to this activity's
			// onActivityResult.
			activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.set_up_photos)), 7);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/** Shares an image. */
	public static void shareImage(Context context, ImageEntity entity) {
		// A null entity does nothing.
		if (entity != null) {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("image/*");
			intent.putExtra("android.intent.extra.STREAM", ShareFileHelper.getFileUri(context, entity.getPath()));
			// 268435456 is FLAG_ACTIVITY_NEW_TASK, needed when context is not an Activity.
			// setFlags replaces all flags, so it must come before the grant flags are added.
			intent.setFlags(268435456);
			if (Build.VERSION.SDK_INT >= 24) {
				intent.addFlags(3);
			}
			try {
				context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/** Returns the picked image to the caller and finishes. */
	public static void returnImageResult(BaseActivity activity, ImageEntity entity) {
		Intent intent = new Intent();
		intent.setData(Uri.fromFile(new File(entity.getPath())));
		activity.setResult(-1, intent);
		AndroidUtil.end(activity);
	}

	/** Called when an operation on images has finished. */
	public interface OnFinishListener {
		/**
		 * In this class success is true when at least one item succeeded, or unconditionally when
		 * only hidden items were restored or sent to the bin.
		 */
		void onFinished(boolean success);
	}

	/** Removes items that have stayed in the recycle bin longer than the retention period. */
	public static void recycleExpired(Context context, List<ImageEntity> imageList) {
		final List taskList = new ArrayList();
		FileTask scrubTask = new FileTask(context, taskList);
		// Unlike the user-started tasks, no DefaultTaskHandler is set on this background cleanup.
		scrubTask.setTaskHandler(null);
		// Age is measured against getDeleteTime(), which deleteImagesWithCheck sets on each item
		// it moves to the bin.
		long now = System.currentTimeMillis();
		for (ImageEntity entity : imageList) {
			// AppConfig.trashTime counts days, and the L suffixes keep the product out of int
			// arithmetic. Example: trashTime 30 gives 2,592,000,000 ms, so an item deleted 31 days
			// ago is removed, while one deleted exactly 30 days ago is not.
			if (now - entity.getDeleteTime() > AppConfig.trashTime * 24L * 60L * 60L * 1000L) {
				taskList.add(new DeleteItem(entity));
			}
		}
		// With nothing expired, no task runs and no event is posted.
		if (taskList.size() > 0) {
			scrubTask.setItemListener(new FileItemListener() {
				@Override
				public void onItemStart(Context context, FileItem<? extends FileModel> item) {
				}

				@Override
				public void onItemFinished(Context context, FileItem<? extends FileModel> item, boolean result) {
					// Items in the bin are recorded in MediaRepository (deleteImagesWithCheck
					// moves them there), so that record is dropped once the file is gone.
					if (result) {
						ImageEntity image = (ImageEntity) item.getData();
						MediaRepository.getInstance().deleteByPath(image.getPath());
					}
				}
			});
			scrubTask.setFinishListener(new FileTask.FinishListener() {
				@Override
				public void onTaskFinished(List<FileItem<? extends FileModel>> items, int result) {
					if (result > 0) {
						// There is no toast or OnFinishListener, since no caller waits on this
						// cleanup; it only posts the change event when something was removed.
						EventBus.getInstance().post(DataChangeEvent2.create(0));
					}
				}
			});
			TaskExecutor.getInstance().execute(scrubTask);
		}
	}

	/** Launches the promoted video editor app, or shows its gift entry or the app wall. */
	public static void showPromoGift(BaseActivity activity) {
		GiftEntity gift = AppWall.getInstance().getGiftSource()
				.findGift(new GiftSelector<GiftEntity>() {
					@Override
					public GiftEntity select(List<GiftEntity> giftList) {
						// Picks the first gift whose download URL contains the marker string;
						// returning null means no gift matched.
						for (GiftEntity g : giftList) {
							String url = g.getDownloadUrl();
							if (url != null && url.contains("veditorMaker")) {
								return g;
							}
						}
						return null;
					}
				});
		if (gift != null) {
			// If the gift is not installed, its gift entry is shown; if installed, it is launched
			// by package name; with no match at all, the full app wall is shown.
			if (!gift.isInstalled()) {
				GiftDisplay.showGift(activity, gift, null);
			} else {
				launchApp(activity, gift.getPackageName());
			}
		} else {
			AppWall.getInstance().showAppWall(activity);
		}
	}

	/** Shows the move/copy dialog and finishes the activity on success. */
	public static void addToAlbum(BaseActivity activity, List<ImageEntity> imageList, GroupEntity album) {
		// Always finishes the activity after a successful move or copy.
		showAddToAlbumDialog(activity, imageList, album, true);
	}

	/** Shows the move/copy dialog for the target album. */
	public static void showAddToAlbumDialog(BaseActivity activity, List<ImageEntity> imageList, GroupEntity album, boolean finishOnSuccess) {
		// When FileUtils.checkTarget rejects these images for the album path, no dialog appears;
		// the move and copy methods repeat the same check because they can be called directly.
		if (!FileUtils.checkTarget(activity, imageList, album.getAlbumPath())) {
			return;
		}
		new AddToAlbumDialog(activity, imageList.size(), album.getBucketName(),
				new AlbumOperationCallback(activity, imageList, album, finishOnSuccess)).show();
	}

	/** Moves images into the album. */
    public static void moveImagesToAlbum(final Context context, List<ImageEntity> imageList, final GroupEntity album, final OnFinishListener callback) {
        if (!FileUtils.checkTarget(context, imageList, album.getAlbumPath())) {
            return;
        }
        List taskList = new ArrayList();
        Iterator<ImageEntity> it = imageList.iterator();
        while (it.hasNext()) {
            taskList.add(new MoveItem(it.next()));
        }
        File albumDir = new File(album.getAlbumPath());
        // An existing directory path is used as is; otherwise a separator is appended. Example: if
        // /sdcard/Pictures/Trip is not yet a directory, albumPath becomes /sdcard/Pictures/Trip/.
        final String albumPath = albumDir.isDirectory() ? album.getAlbumPath() : album.getAlbumPath() + File.separator;
        FileTask task = new FileTask(context, taskList);
        task.setTaskHandler(new DefaultTaskHandler());
        task.setItemListener(new FileItemListener() {
            @Override
            public void onItemStart(Context ctx, FileItem<? extends FileModel> item) {
                ImageEntity image = (ImageEntity) item.getData();
                // The target path is computed as each item starts and read back in onItemFinished
                // through getTargetPath.
                image.setTargetPath(PathUtils.getPathInDirectory(image.getPath(), albumPath));
            }

            @Override
            public void onItemFinished(Context ctx, FileItem<? extends FileModel> item, boolean success) {
                if (success) {
                    ImageEntity image = (ImageEntity) item.getData();
                    String oldPath = image.getPath();
                    String newPath = image.getTargetPath();
                    // From here on the entity carries the new path, so the cache is cleared and
                    // the bucket fields are set for the destination.
                    image.setPath(newPath);
                    FileUtils.clearCache(image.getPath());
                    image.setBucketId(PathUtils.getBucketId(album.getAlbumPath()));
                    image.setBucketName(album.getBucketName());
                    // An album without a path has not been stored yet. The first successful item
                    // gives it a path and inserts it, and after that the path is non-empty, so
                    // insertGroup runs once per task.
                    if (TextUtils.isEmpty(album.getPath())) {
                        album.setSort(AlbumHelper.getNewAlbumId());
                        album.setDefaultSort(AlbumHelper.getNewAlbumId());
                        album.setAlbumType(1);
                        album.setPath(newPath);
                        DataManager.getInstance().insertGroup(album);
                    }
                    // Looked up after any insertGroup, so a newly created album already has an id.
                    image.setAlbumId(DataManager.getInstance().getAlbumId(album));
                    // updatePath needs the old path to find the existing row;
                    // MediaStoreHelper.move applies the same change of path in the MediaStore.
                    DataManager.getInstance().updatePath(image, oldPath);
                    MediaStoreHelper.getInstance().move(oldPath, newPath);
                }
            }
        });
        task.setFinishListener(new FileTask.FinishListener() {
			@Override
			public void onTaskFinished(List<FileItem<? extends FileModel>> list, int successCount) {
				if (callback != null) {
					// Reports success when any item moved. Example: with 5 images and 3 moved,
					// this gives onFinished(true) and a toast showing 3; with 0 moved, it gives
					// onFinished(false) and the failure toast.
					callback.onFinished(successCount > 0);
				}
				Context ctx = context;
				if (successCount > 0) {
					ToastUtils.show(ctx, ctx.getString(R.string.move_file_count, "" + successCount));
					EventBus.getInstance().post(DataChangeEvent2.create(4));
				} else {
					ToastUtils.show(ctx, R.string.file_move_failed);
				}
			}
        });
        TaskExecutor.getInstance().execute(task);
    }

	/** Updates the hidden state of albums. */
	public static boolean updateGroupsHidden(final List<GroupEntity> groupList, final boolean hidden) {
		BackgroundExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				DataManager.getInstance().setGroupsHidden(groupList, hidden);
				EventBus.getInstance().post(SortTypeChangeEvent.create());
			}
		});
		return true;
	}

	/** Pins the albums to the top of the album lists, or unpins them. */
	public static boolean setPinned(final List<GroupEntity> groupList, final boolean pinned) {
		BackgroundExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				DataManager.getInstance().setGroupsPinned(groupList, pinned);
				EventBus.getInstance().post(SortTypeChangeEvent.create());
			}
		});
		return true;
	}

	/** Copies images into the album. */
	public static void copyImagesToAlbum(final Context context, List<ImageEntity> imageList, final GroupEntity album, final OnFinishListener callback) {
        String targetDir;
        if (!FileUtils.checkTarget(context, imageList, album.getAlbumPath())) {
            return;
        }
        List taskList = new ArrayList();
        for (ImageEntity image : imageList) {
            taskList.add(new CopyItem(image));
        }
        File albumDir = new File(album.getAlbumPath());
        if (albumDir.isDirectory()) {
            targetDir = album.getAlbumPath();
        } else {
            targetDir = album.getAlbumPath() + File.separator;
        }

        FileTask copyTask = new FileTask(context, taskList);
        DefaultTaskHandler handler = new DefaultTaskHandler();
        final String albumPath = targetDir;
        // The last copy made, which the finish event carries.
        final ImageEntity[] madeCopy = new ImageEntity[1];
        copyTask.setTaskHandler(handler);
        copyTask.setItemListener(new FileItemListener() {
            @Override
            public void onItemStart(Context ctx, FileItem<? extends FileModel> item) {
                ImageEntity image = (ImageEntity) item.getData();
                image.setTargetPath(PathUtils.getPathInDirectory(image.getPath(), albumPath));
            }

            @Override
            public void onItemFinished(Context ctx, FileItem<? extends FileModel> item, boolean success) {
                if (success) {
                    ImageEntity oldImage = (ImageEntity) item.getData();
                    String newPath = oldImage.getTargetPath();
                    // The source entity stays untouched; the copy gets the new path, the album's
                    // bucket, and id 0 so it does not reuse the source's id.
                    ImageEntity newImage = oldImage.copy();
                    newImage.setPath(newPath);
                    newImage.setBucketId(PathUtils.getBucketId(album.getAlbumPath()));
                    newImage.setBucketName(album.getBucketName());
                    newImage.setId(0L);
                    if (TextUtils.isEmpty(album.getPath())) {
                        album.setSort(AlbumHelper.getNewAlbumId());
                        album.setDefaultSort(AlbumHelper.getNewAlbumId());
                        album.setAlbumType(1);
                        album.setPath(newPath);
                        DataManager.getInstance().insertGroup(album);
                    }
                    // Each copy gets a new database row and MediaStore entry, whereas a move
                    // updates the existing row.
                    DataManager.getInstance().insertImage(newImage);
                    MediaStoreHelper.getInstance().insert(newPath, AdManager.toValues(newImage));
                    madeCopy[0] = newImage;
                }
            }
        });
        copyTask.setFinishListener(new FileTask.FinishListener() {
			@Override
			public void onTaskFinished(List<FileItem<? extends FileModel>> list, int successCount) {
				if (callback != null) {
					callback.onFinished(successCount > 0);
				}
				Context ctx = context;
				if (successCount > 0) {
					ToastUtils.show(ctx, ctx.getString(R.string.copy_file_count, "" + successCount));
					EventBus.getInstance().post(DataChangeEvent2.create(5, madeCopy[0]));
				} else {
					ToastUtils.show(ctx, R.string.file_copy_failed);
				}
			}
        });
        TaskExecutor.getInstance().execute(copyTask);
    }

	/** Shows the delete dialog; deletes permanently or moves to the recycle bin. */
	public static DeleteDialog showDeleteDialog(final BaseActivity activity, final List<ImageEntity> imageList, final OnFinishListener callback) {
        DeleteDialog deleteDialog = new DeleteDialog(activity, imageList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is permanent when isScopedStorageRestricted holds; otherwise
                // deleteImagesWithCheck sends the items to the recycle bin.
                if (isScopedStorageRestricted()) {
                    deleteImages(activity, imageList, callback);
                } else {
                    deleteImagesWithCheck(activity, imageList, callback);
                }
            }
        });
        try {
            // A failure to show the dialog is ignored; the dialog is returned either way.
            deleteDialog.show();
        } catch (Exception e) {
        }
        return deleteDialog;
    }

	/** Shows the delete dialog; confirming deletes permanently. */
	public static void showDeleteConfirm(final Context context, final List<ImageEntity> imageList, final OnFinishListener callback) {
        DeleteDialog deleteDialog = new DeleteDialog(context, imageList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always deletes permanently, whatever isScopedStorageRestricted would say.
                deleteImages(context, imageList, callback);
            }
        });
        try {
            deleteDialog.show();
        } catch (Exception e) {
        }
    }

    /** Deletes images permanently. */
    private static void deleteImages(final Context context, List<ImageEntity> imageList, final OnFinishListener callback) {
        List taskList = new ArrayList();
        FileTask deleteTask = new FileTask(context, taskList);
        deleteTask.setTaskHandler(new DefaultTaskHandler());
        for (ImageEntity image : imageList) {
            taskList.add(new DeleteItem(image));
        }
        deleteTask.setItemListener(new FileItemListener() {
            @Override
            public void onItemStart(Context ctx, FileItem<? extends FileModel> item) {
            }

            @Override
            public void onItemFinished(Context ctx, FileItem<? extends FileModel> item, boolean success) {
                if (success) {
                    ImageEntity image = (ImageEntity) item.getData();
                    // Visible items are recorded in DataManager and the MediaStore, while hidden
                    // or recycled items are recorded only in MediaRepository, so each kind is
                    // removed from where it lives.
                    if (!image.isHidden() && !image.isRecycled()) {
                        DataManager.getInstance().deleteImage(image);
                        MediaStoreHelper.getInstance().delete(image.getPath());
                    } else {
                        MediaRepository.getInstance().deleteByPath(image.getPath());
                    }
                }
            }
        });
        deleteTask.setFinishListener(new FileTask.FinishListener() {
            @Override
            public void onTaskFinished(List<FileItem<? extends FileModel>> list, int result) {
                if (callback != null) {
                    // The callback runs first; the success toast and event code 8 follow only when
                    // something was deleted.
                    callback.onFinished(result > 0);
                }
                Context ctx = context;
                if (result > 0) {
                    ToastUtils.show(ctx, R.string.delete_success);
                    EventBus.getInstance().post(DataChangeEvent2.create(8));
                } else {
                    ToastUtils.show(ctx, R.string.delete_failed);
                }
            }
        });
        TaskExecutor.getInstance().execute(deleteTask);
    }

    /** Hides images. */
    public static boolean hideImages(BaseActivity activity, List<ImageEntity> imageList, OnFinishListener callback) {
        return hideImagesToAlbum(activity, imageList, null, callback);
    }

    /** Hides images; asks for a password first if none is set. */
    public static boolean hideImagesToAlbum(final BaseActivity activity, List<ImageEntity> imageList, final String targetAlbumPath, final OnFinishListener callback) {
        // Without a password nothing is hidden now: the images and callback are parked on the
        // activity through setPendingAction, SetPasswordActivity opens, and false is returned.
        if (!hasPassword()) {
            activity.setPendingAction(imageList, callback);
            SetPasswordActivity.start(activity);
            return false;
        }
        List taskList = new ArrayList();
        for (ImageEntity image : imageList) {
            taskList.add(new TransferItem(image));
        }
        FileTask hideTask = new FileTask(activity, taskList);
        DefaultTaskHandler handler = new DefaultTaskHandler();
        hideTask.setTaskHandler(handler);
        hideTask.setPrivateTarget(true);
        hideTask.setItemListener(new FileItemListener() {
            @Override
            public void onItemStart(Context ctx, FileItem<? extends FileModel> item) {
                ImageEntity image = (ImageEntity) item.getData();
                // The private path gets 1 for images and 3 for anything else.
                image.setTargetPath(PrivatePathUtils.getPrivatePath(ctx, image.getPath(), image.isImage() ? 1 : 3));
            }

            @Override
            public void onItemFinished(Context ctx, FileItem<? extends FileModel> item, boolean success) {
                if (success) {
                    ImageEntity image = (ImageEntity) item.getData();
                    String oldPath = image.getPath();
                    // Removed from DataManager while the entity still holds its visible path; that
                    // path is then kept as originalPath so unhide and restore can compute where it
                    // goes back to.
                    DataManager.getInstance().deleteImage(image);
                    image.setOriginalPath(oldPath);
                    image.setHideTime(System.currentTimeMillis());
                    image.setPath(image.getTargetPath());
                    // A private album name is set only when a target path is passed; hideImages
                    // passes null, so it sets none.
                    if (!TextUtils.isEmpty(targetAlbumPath)) {
                        image.setPrivateAlbumName(targetAlbumPath);
                    }
                    // The entity, now at its private path, moves into MediaRepository; the
                    // MediaStore gains the private file and loses the old path.
                    MediaRepository.getInstance().insert(image);
                    MediaStoreHelper.getInstance().addPrivateFile(image.getTargetPath());
                    MediaStoreHelper.getInstance().delete(oldPath);
                }
            }
        });
        hideTask.setFinishListener(new FileTask.FinishListener() {
			@Override
			public void onTaskFinished(List<FileItem<? extends FileModel>> list, int successCount) {
				if (callback != null) {
					callback.onFinished(successCount > 0);
				}
				BaseActivity act = activity;
				if (successCount > 0) {
					// A plain toast is shown when operations are disabled on the activity or it is
					// a BasePrivacyActivity; otherwise HideViewDialog appears.
					if (!activity.isOperationEnabled() || (activity instanceof BasePrivacyActivity)) {
						ToastUtils.show(act, R.string.hide_success);
					} else {
						new HideViewDialog(activity).show();
					}
					EventBus.getInstance().post(DataChangeEvent2.create(6));
				} else {
					ToastUtils.show(act, R.string.hide_error);
				}
			}
        });
        TaskExecutor.getInstance().execute(hideTask);
        // true means the task was started, not that hiding succeeded; the result arrives through
        // the callback.
        return true;
    }

	/** Renames an image; fails if a file with the new name exists. */
	public static boolean renameImage(final Context context, final ImageEntity image, final String newName, final OnFinishListener callback) {
        String fileSuffix = FileNameUtils.getExtension(image.getPath(), true);
        // Collision check on parent + separator + newName + the extension from FileNameUtils; if
        // that file exists, a toast is shown and false returned before any task is built.
        String path = new File(image.getPath()).getParent() + File.separator + newName + fileSuffix;
        if (new File(path).exists()) {
            ToastUtils.show(context, R.string.name_has_existed);
            return false;
        }
        List taskList = new ArrayList();
        // The target path is set here, before the task runs, rather than in onItemStart as in the
        // other tasks.
        image.setTargetPath(PathUtils.getRenamedPath(image.getPath(), newName));
        taskList.add(new RenameItem(image));
        FileTask renameTask = new FileTask(context, taskList);
        DefaultTaskHandler handler = new DefaultTaskHandler();
        renameTask.setTaskHandler(handler);
        renameTask.setItemListener(new FileItemListener() {
            @Override
            public void onItemStart(Context ctx, FileItem<? extends FileModel> item) {
            }

            @Override
            public void onItemFinished(Context ctx, FileItem<? extends FileModel> item, boolean success) {
                if (success) {
                    final ImageEntity image = (ImageEntity) item.getData();
                    String oldPath = image.getPath();
                    image.setPath(image.getTargetPath());
                    DataManager.getInstance().updatePath(image, oldPath);
                    // updatePath finds the row by the old path and the MediaStore entry is
                    // renamed; then the cache for the new path is cleared and a media scan of it
                    // follows.
                    MediaStoreHelper.getInstance().rename(oldPath, image.getTargetPath());
                    FileUtils.clearCache(image.getPath());
                    MediaScannerConnection.scanFile(ctx, new String[]{image.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // The media id is taken from the returned URI only when the scanned
                            // path still equals the entity's path.
                            if (path.equals(image.getPath())) {
                                image.setMediaId(ContentUris.parseId(uri));
                            }
                        }
                    });
                }
            }
        });
        renameTask.setFinishListener(new FileTask.FinishListener() {
			@Override
			public void onTaskFinished(List<FileItem<? extends FileModel>> list, int result) {
				if (callback != null) {
					callback.onFinished(result > 0);
				}
				// A failed rename shows no toast; only the callback learns of it.
				if (result > 0) {
					ToastUtils.show(context, context.getString(R.string.toast_rename_success));
					EventBus.getInstance().post(DataChangeEvent2.create(2));
				}
			}
        });
        TaskExecutor.getInstance().execute(renameTask);
        return true;
    }

	/** Restores images from the recycle bin after confirmation. */
	public static void restoreImages(final BaseActivity activity, final List<ImageEntity> imageList, final OnFinishListener callback) {
        // Restore is refused when CommonUtils.getAvailableStorage() is at or below 50000000, the
        // same threshold isScopedStorageRestricted uses.
        if (CommonUtils.getAvailableStorage() <= 50000000) {
            ToastUtils.show(activity, R.string.p_space_is_running_out_of);
            return;
        }
        ConfirmDialog restoreDialog = new ConfirmDialog(activity, activity.getString(R.string.restore_msg), new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
            public void onClick(View v) {
                List taskList = new ArrayList();
                List mediaItems = new ArrayList();
                // Hidden items already sit in private storage and need only their recycled flag
                // cleared; the rest need a TransferItem to move back.
                for (ImageEntity image : imageList) {
                    if (image.isHidden()) {
                        mediaItems.add(image);
                    } else {
                        taskList.add(new TransferItem(image));
                    }
                }
                if (mediaItems.size() > 0) {
                    MediaRepository.getInstance().setRecycled(mediaItems, false);
                }
                // The file task runs unless every item was hidden. Example: with 3 items and 1
                // hidden, that flag is cleared and 2 files are moved; with all 3 hidden, the task
                // is skipped; an empty list runs a task with no items.
                if (mediaItems.size() <= 0 || mediaItems.size() != imageList.size()) {
                    FileTask restoreTask = new FileTask(activity, taskList);
                    DefaultTaskHandler handler = new DefaultTaskHandler();
                    restoreTask.setTaskHandler(handler);
                    restoreTask.setItemListener(new FileItemListener() {
                        @Override
                        public void onItemStart(Context ctx, FileItem<? extends FileModel> item) {
                            ImageEntity image = (ImageEntity) item.getData();
                            // The destination comes from the current private path and the
                            // originalPath saved when the item was hidden or sent to the bin.
                            image.setTargetPath(PrivatePathUtils.getRestorePath(image.getPath(), image.getOriginalPath()));
                        }

                        @Override
                        public void onItemFinished(Context ctx, FileItem<? extends FileModel> item, boolean success) {
                            if (success) {
                                ImageEntity image = (ImageEntity) item.getData();
                                String oldPath = image.getPath();
                                String newPath = image.getTargetPath();
                                image.setPath(newPath);
                                // Back in shared storage, the entity is recorded again in
                                // DataManager and the MediaStore, and its MediaRepository row,
                                // found by the old path, is removed.
                                DataManager.getInstance().insertImage(image);
                                MediaRepository.getInstance().deleteByPath(oldPath);
                                MediaStoreHelper.getInstance().insert(newPath, AdManager.toValues(image));
                            }
                        }
                    });
                    restoreTask.setFinishListener(new FileTask.FinishListener() {
                        @Override
                        public void onTaskFinished(List<FileItem<? extends FileModel>> list, int result) {
                            if (callback != null) {
                                callback.onFinished(result > 0);
                            }
                            BaseActivity act = activity;
                            if (result > 0) {
                                ToastUtils.show(act, R.string.restore_success);
                                EventBus.getInstance().post(DataChangeEvent2.create(10));
                            } else {
                                ToastUtils.show(act, R.string.restore_failed);
                            }
                        }
                    });
                    TaskExecutor.getInstance().execute(restoreTask);
                } else {
                    // Every item was hidden, and setRecycled gives no result, so success is
                    // reported as true, posted to the UI thread.
                    if (callback != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFinished(true);
                            }
                        });
                    }
                    ToastUtils.show(activity, R.string.restore_success);
                    EventBus.getInstance().post(DataChangeEvent2.create(10));
                }
            }
        });
        try {
            restoreDialog.show();
        } catch (Exception e) {
        }
    }

	/** Rotates an image by the given degrees and swaps its size unless turned by 180. */
	public static void rotateImage(ImageEntity image, int rotation) {
        // Rotation accumulates modulo 360. Example: 270 + 180 = 450, stored as 90.
        int newRotation = (image.getRotation() + rotation) % 360;
        image.setRotation(newRotation);
        int width = image.getWidth();
        int height = image.getHeight();
        // Any turn except 180 swaps width and height. Example: 4000x3000 turned by 90 becomes
        // 3000x4000.
        if (rotation != 180) {
            image.setWidth(height);
            image.setHeight(width);
        }
        // Hidden images keep their rotation in MediaRepository, visible ones in DataManager.
        if (image.isHidden()) {
            MediaRepository.getInstance().updateRotation(image, newRotation);
        } else {
            DataManager.getInstance().updateRotation(image, newRotation);
        }
        // Cached renders for this path are cleared before event code 3 is posted.
        FileUtils.clearCache(image.getPath());
        EventBus.getInstance().post(DataChangeEvent2.create(3));
    }

    private static void launchApp(Context context, String packageName) {
        try {
            // getLaunchIntentForPackage returns null when the package has no launch intent; the
            // next call then throws, and the empty catch means nothing happens.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addCategory("android.intent.category.LAUNCHER");
            // 270532608 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.
            intent.setFlags(270532608);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /** Moves images to the recycle bin. */
    public static void deleteImagesWithCheck(final BaseActivity baseActivity, final List<ImageEntity> imageList, final OnFinishListener callback) {
        // Hidden items are already in private storage: they are only marked recycled in
        // MediaRepository. The other items are moved to private storage by the task below.
        List taskList = new ArrayList();
        final List<ImageEntity> hiddenList = new ArrayList<>();
        for (ImageEntity image : imageList) {
            if (image.isHidden()) {
                hiddenList.add(image);
                continue;
            }
            taskList.add(new TransferItem(image));
        }
        // True only when there is at least one hidden item and no visible one. Example: 2 hidden
        // and 0 visible gives true; 2 hidden and 1 visible gives false, so the file task reports.
        final boolean onlyHidden = !hiddenList.isEmpty() && taskList.isEmpty();
        if (!hiddenList.isEmpty()) {
            // The flag update runs on BackgroundExecutor, separately from the file task below.
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    MediaRepository.getInstance().setRecycled(hiddenList, true);
                    // With other items too, the file task reports the outcome.
                    if (!onlyHidden) {
                        return;
                    }
                    // This Runnable runs on BackgroundExecutor, so the callback is posted to the
                    // UI thread; success is assumed because setRecycled returns nothing.
                    if (callback != null) {
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFinished(true);
                            }
                        });
                    }
                    ToastUtils.show(baseActivity, R.string.delete_success);
                    EventBus.getInstance().post(DataChangeEvent2.create(6));
                }
            });
        }
        // With nothing left to move, no FileTask is built.
        if (onlyHidden) {
            return;
        }
        FileTask hideTask = new FileTask(baseActivity, taskList);
        DefaultTaskHandler handler = new DefaultTaskHandler();
        hideTask.setTaskHandler(handler);
        hideTask.setPrivateTarget(true);
        hideTask.setItemListener(new FileItemListener() {
            @Override
            public void onItemStart(Context ctx, FileItem<? extends FileModel> item) {
                ImageEntity image = (ImageEntity) item.getData();
                // Same private-path rule as hiding: 1 for images, 3 otherwise.
                image.setTargetPath(PrivatePathUtils.getPrivatePath(ctx, image.getPath(), image.isImage() ? 1 : 3));
            }

            @Override
            public void onItemFinished(Context ctx, FileItem<? extends FileModel> item, boolean success) {
                if (success) {
                    ImageEntity image = (ImageEntity) item.getData();
                    String oldPath = image.getPath();
                    DataManager.getInstance().deleteImage(image);
                    image.setOriginalPath(oldPath);
                    // Same order as hiding, but deleteTime is stamped instead of hideTime;
                    // recycleExpired later measures each item's age from it.
                    image.setDeleteTime(System.currentTimeMillis());
                    image.setPath(image.getTargetPath());
                    MediaRepository.getInstance().insert(image);
                    MediaStoreHelper.getInstance().addPrivateFile(image.getTargetPath());
                    MediaStoreHelper.getInstance().delete(oldPath);
                }
            }
        });
        hideTask.setFinishListener(new FileTask.FinishListener() {
			@Override
			public void onTaskFinished(List<FileItem<? extends FileModel>> list, int result) {
				if (callback != null) {
					callback.onFinished(result > 0);
				}
				BaseActivity act = baseActivity;
				if (result > 0) {
					ToastUtils.show(act, R.string.delete_success);
					// Same event code 6 that the hidden-only branch posts.
					EventBus.getInstance().post(DataChangeEvent2.create(6));
				} else {
					ToastUtils.show(act, R.string.delete_failed);
				}
			}
        });
        TaskExecutor.getInstance().execute(hideTask);
    }

    /** Moves hidden images back to their original location. */
    public static void unhideImages(final Context context, List<ImageEntity> imageList, final OnFinishListener callback) {
        List taskList = new ArrayList();
        for (ImageEntity image : imageList) {
            taskList.add(new TransferItem(image));
        }
        FileTask unhideTask = new FileTask(context, taskList);
        DefaultTaskHandler handler = new DefaultTaskHandler();
        unhideTask.setTaskHandler(handler);
        unhideTask.setItemListener(new FileItemListener() {
            @Override
            public void onItemStart(Context ctx, FileItem<? extends FileModel> item) {
                ImageEntity image = (ImageEntity) item.getData();
                // getRestorePath uses the originalPath recorded when the item was hidden.
                image.setTargetPath(PrivatePathUtils.getRestorePath(image.getPath(), image.getOriginalPath()));
            }

            @Override
            public void onItemFinished(Context ctx, FileItem<? extends FileModel> item, boolean success) {
                if (success) {
                    ImageEntity image = (ImageEntity) item.getData();
                    String oldPath = image.getPath();
                    String newPath = image.getTargetPath();
                    image.setPath(newPath);
                    // As in restore, the entity moves from MediaRepository back to DataManager and
                    // the MediaStore.
                    DataManager.getInstance().insertImage(image);
                    MediaRepository.getInstance().deleteByPath(oldPath);
                    MediaStoreHelper.getInstance().insert(newPath, AdManager.toValues(image));
                }
            }
        });
        unhideTask.setFinishListener(new FileTask.FinishListener() {
			@Override
			public void onTaskFinished(List<FileItem<? extends FileModel>> list, int result) {
				if (callback != null) {
					callback.onFinished(result > 0);
				}
				Context ctx = context;
				if (result > 0) {
					ToastUtils.show(ctx, R.string.unencrypt_success);
					EventBus.getInstance().post(DataChangeEvent2.create(7));
				} else {
					// A failure reuses the hide_error message.
					ToastUtils.show(ctx, R.string.hide_error);
				}
			}
        });
        TaskExecutor.getInstance().execute(unhideTask);
    }

    public static boolean hasPassword() {
        // True when either getSafeNumberPassword or getPassword is non-empty.
        return (TextUtils.isEmpty(AppPrefs.getInstance().getSafeNumberPassword()) && TextUtils.isEmpty(AppPrefs.getInstance().getPassword())) ? false : true;
    }

    public static boolean hasSecurityQuestion() {
        // Both question and answer must be non-empty.
        return (TextUtils.isEmpty(AppPrefs.getInstance().getQuestion()) || TextUtils.isEmpty(AppPrefs.getInstance().getAnswer())) ? false : true;
    }

    /** Whether deleted items are removed permanently instead of going to the recycle bin. */
    private static boolean isScopedStorageRestricted() {
        // Deletion is permanent in any of three cases: API 30+ without all-files access, a
        // trashTime of 0 days, or available storage at or below 50000000. Example: a trashTime of
        // 0 always bypasses the bin.
        return (Build.VERSION.SDK_INT >= 30 && !PermissionUtils.hasAllFilesAccess()) || AppConfig.trashTime == 0 || CommonUtils.getAvailableStorage() <= 50000000;
    }

    public static void openCamera(BaseActivity baseActivity) {
        Intent intent = new Intent();
        intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
        try {
            // Uses request code 1; if no app takes the camera action, the exception is logged.
            baseActivity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the image in the photo editor. */
    public static boolean editImage(final BaseActivity baseActivity, final ImageEntity imageEntity) {
        AppInitializer.runAction(baseActivity, false, new Runnable() {
            @Override
            public void run() {
                // The editor gets only the image path; it opens when AppInitializer.runAction runs
                // this Runnable, while true is returned at once.
                EditorParams params = new EditorParams();
                params.setImagePath(imageEntity.getPath());
                EditorLauncher.openEditor(baseActivity, 3, params);
            }
        });
        return true;
    }

}

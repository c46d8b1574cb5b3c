/*
 * Scans external storage recursively for files with common video extensions, hashes each one with
 * MD5 and keeps only the hashes that more than one file shares, showing each such group as an
 * expandable list whose children are the file paths. The scan runs on background AsyncTasks:
 * MyAsync when the view is created, MyAsyncRefresh after a copy or move, and MyAsyncDelete after a
 * delete. Each task rebuilds listDataHeader and listDataChild through prepareListData and then
 * creates a new adapter on the UI thread. Delete, copy and move all act on the static allPath
 * list, which is pointed at one of the adapter's static path lists according to the option
 * confirmed in the selection dialog. Copy and move destinations arrive through the dialog
 * fragments' completion callbacks, and after a delete the host activity is told through
 * OnCompleteDeleteVideo.
 */
package com.ValneLia.DuplicateFilesFinder.DuplicateFileFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ValneLia.DuplicateFilesFinder.CallDialog;
import com.ValneLia.DuplicateFilesFinder.DialogFragmentUtil.MyDialogFragmentCopy;
import com.ValneLia.DuplicateFilesFinder.DialogFragmentUtil.MyDialogFragmentMove;
import com.ValneLia.DuplicateFilesFinder.R;
import com.ValneLia.DuplicateFilesFinder.adapter.AdapterCheckboxMultiSelectionOk;
import com.ValneLia.DuplicateFilesFinder.adapter.AdapterCheckboxMultiSelectionVideo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DuplicateVideoFragment extends Fragment implements
        MyDialogFragmentCopy.OnCompleteListener ,MyDialogFragmentMove.OnCompleteListener{

	private static final String TAG = "DuplicateVideoFragment";

	public static final String TITLE = "Video";
	/**
	 * Flag that other fragments read alongside their own; this class only ever sets it to 1, when
	 * a finished scan or delete leaves allPath empty.
	 */
	public static int noVideoLeft = 0;

	AdapterCheckboxMultiSelectionVideo listAdapter;
	ExpandableListView expListView;
	/**
	 * Maps each shared MD5 hex string to the paths of the files with that hash, so every list
	 * holds at least two paths.
	 */
	HashMap<String, List<String>> listDataChild;
	Button btnMoveImage, btnCopyFile, btnDeleteImage, btnSelect;
	Activity activity;
	View view;
	/**
	 * Text of the radio button last confirmed in the selection dialog. It is null until the first
	 * confirmation, and every branch treats null like "Select All Duplicate".
	 */
	CharSequence option;
	AlertDialog dialogSelectFiles, dialogItemInfo, dialogPause, dialogCopy,
			dialogFolderName;
	ImageView optionImg;
	SharedPreferences pref;
	int rate = 0;
	/**
	 * Static list of paths that delete, copy and move work on. It is not a copy but the adapter's
	 * own list, so it follows whatever the adapter puts in it.
	 */
	public static List<String> allPath;
	/**
	 * MD5 hex strings of the duplicate groups, in the order getMapOfMD5 met them; group positions
	 * in the list view index into it.
	 */
	ArrayList<String> listDataHeader;
	Boolean check;
	SharedPreferences sharedPreferencesStopAd;
	LinearLayout linearLayoutBtn;

	private OnCompleteDeleteVideo mListener;

	/**
	 * The host context must implement OnCompleteDeleteVideo, otherwise attaching fails with a
	 * ClassCastException whose message includes the context.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mListener = (OnCompleteDeleteVideo) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnCompleteListener");
		}
	}

	public interface OnCompleteDeleteVideo {
		void onCompleteVideo(int page);
	}



	/**
	 * Reports page 2 to the host; MyAsyncDelete calls this only when the selection is the default
	 * or "Select All Duplicate".
	 */
	public void onDeleteSendIntegertoChangePage() {
		mListener.onCompleteVideo(2);
	}

	public static DuplicateVideoFragment newInstance() {
		DuplicateVideoFragment fragment = new DuplicateVideoFragment();

		return fragment;
	}

	/**
	 * Inflates the layout, wires the buttons and starts the first scan; all list state is filled
	 * in later by MyAsync.onPostExecute.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater
				.inflate(R.layout.fragment_duplicate_video, container, false);


    	sharedPreferencesStopAd=this.getActivity().getSharedPreferences("payment",Context.MODE_PRIVATE);

		 check=sharedPreferencesStopAd.getBoolean("stop_add",true);

		activity = getActivity();
		pref = this.getActivity()
				.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		rate = pref.getInt("key", 0);

		expListView = view.findViewById(R.id.lvExp);
		expListView.setEmptyView(view.findViewById(R.id.tvNoFile));
		btnSelect = view.findViewById(R.id.select);
		btnDeleteImage = view.findViewById(R.id.deleteImage);
		btnMoveImage = view.findViewById(R.id.moveImage);
		btnCopyFile = view.findViewById(R.id.copyImage);
		optionImg = view.findViewById(R.id.OptionImg);
		optionImg.setVisibility(View.GONE);
		optionImg.setOnClickListener(v -> showSelectionDialog());
		linearLayoutBtn = view.findViewById(R.id.linearBtn);
		// The scan starts before the adapter flags below are set, but the adapter is only built in
		// onPostExecute on this same UI thread, which cannot run until onCreateView returns.
		new MyAsync().execute();

		AdapterCheckboxMultiSelectionVideo.allcheckedManually =false;
		AdapterCheckboxMultiSelectionVideo.allcheckedOrg=false;
		AdapterCheckboxMultiSelectionVideo.allchecked = true;

		expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {

				// The id passed to a long click on an ExpandableListView is a packed position, so
				// the type, the group and the child are all decoded from it.
				int itemType = ExpandableListView.getPackedPositionType(id);

				if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					int groupPosition = ExpandableListView
							.getPackedPositionGroup(id);
					int childPosition = ExpandableListView
							.getPackedPositionChild(id);

					// The adapter is built from listDataHeader and listDataChild, so the group
					// index selects the hash and the child index selects the path within that
					// hash's list.
					DuplicateVideoFragment
							.this
							.dialogItemInfo(listDataChild.get(
									listDataHeader.get(groupPosition)).get(
									childPosition));
					return true;
				}

				// Returning false for a group row leaves the long click to the default handling.
				return false;
			}
		});

		btnSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// listAdapter stays null until the first scan ends, and nothing is listed before.
				if (listAdapter != null && !listAdapter.isEmpty()) {
					showSelectionDialog();
				} else
					CallDialog.showDialog(getContext(), "",
							"Nothing to select", "");
			}
		});

		btnDeleteImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// listAdapter is checked first, so allPath is only read once a scan has finished
				// and assigned it.
				if (listAdapter == null || allPath.size() == 0) {
					CallDialog.showDialog(getContext(), "",
							"Nothing to delete", "");
				} else {
					new AlertDialog.Builder(getActivity())
							.setTitle("Are you sure?")
							.setMessage("All Selected items will be deleted.")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The files are removed on the UI thread before
											// MyAsyncDelete starts its rescan, which then finds
											// only what is left.
											deleteFiles();
											new MyAsyncDelete().execute();

										}
									}).setNegativeButton("NO", null).show();
				}
			}
		});
		
		
		btnMoveImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (listAdapter == null || allPath.size() == 0) {
					CallDialog.showDialog(getContext(), "",
							"Nothing to move", "");
				} else {
					// The target fragment lets MyDialogFragmentMove hand the chosen folder back
					// through onCompleteMove.
					FragmentManager fm = getFragmentManager();
					MyDialogFragmentMove dialogFragment = new MyDialogFragmentMove();

					dialogFragment.setTargetFragment(
							DuplicateVideoFragment.this, 0);
					dialogFragment.setCancelable(true);
					dialogFragment.show(fm, "dialog");

				}

			}
		});
		
		

		btnCopyFile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (listAdapter == null || allPath.size() == 0) {
					CallDialog.showDialog(getContext(), "",
							"Nothing to copy", "");
				} else {

					// The target fragment lets MyDialogFragmentCopy hand the chosen folder back
					// through onComplete.
					FragmentManager fm = getFragmentManager();
					MyDialogFragmentCopy dialogFragment = new MyDialogFragmentCopy();

					dialogFragment.setTargetFragment(
							DuplicateVideoFragment.this, 0);
					dialogFragment.setCancelable(true);
					dialogFragment.show(fm, "dialog");

				}
			}

		});

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (this.isVisible()) {
			// we check that the fragment is becoming visible
			if (isVisibleToUser && !hasLoadedOnce) {
				hasLoadedOnce = true;
			}
		}
	}

	private boolean hasLoadedOnce = false;

	/**
	 * Deletes every path in allPath and its MediaStore row. The result of File.delete() is not
	 * checked, so the row is removed even when the file remains. An exception skips only the path
	 * that raised it.
	 */
	public void deleteFiles() {

		for (String item : allPath) {
			try {
				File file = new File(item);
				file.delete();
				deleteFileFromMediaStore(getActivity().getContentResolver(),
						file);

			} catch (Exception e) {
			}
		}

		
	}

	/**
	 * Removes the MediaStore rows in the external files table whose DATA column equals the file's
	 * canonical path. If no row matches and the absolute path differs, as with a path through a
	 * symbolic link, it tries again with the absolute path. If getCanonicalPath fails, the
	 * absolute path is used for the first attempt and no second attempt is made.
	 */
	public void deleteFileFromMediaStore(final ContentResolver contentResolver,
			final File file) {
		String canonicalPath;

		try {
			canonicalPath = file.getCanonicalPath();

		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}
		final Uri uri = MediaStore.Files.getContentUri("external");
		final int result = contentResolver.delete(uri,
				MediaStore.Files.FileColumns.DATA + "=?",
				new String[] { canonicalPath });

		if (result == 0) {
			final String absolutePath = file.getAbsolutePath();

			if (!absolutePath.equals(canonicalPath)) {

				contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA
						+ "=?", new String[] { absolutePath });

			}
		}
	}

	/**
	 * Preselects the radio button that matches the current option, with null counting as
	 * duplicates. On Done it stores the checked button's text in option, sets the adapter's static
	 * check flags, redraws the list and points allPath at the matching adapter list. The labels
	 * are compared as literal strings, so the button texts in the layout must match them exactly.
	 */
	public void showSelectionDialog() {

		RadioGroup radioGroupSelection;
		Button btnSelectionDialog;
		RadioButton radioSelectionOrginal;
		RadioButton radioSelectionDuplicate;
		RadioButton radioSelectionManually;

		dialogSelectFiles = new AlertDialog.Builder(getActivity()).create();

		// show() comes before setContentView because AlertDialog installs its own layout when it
		// is first created; setting the content afterwards replaces that layout.
		dialogSelectFiles.show();

		dialogSelectFiles.setContentView(R.layout.dialog_select_files);
		dialogSelectFiles.setCancelable(false);
		// Clearing these flags lets the dialog's views take focus and bring up the soft keyboard.
		dialogSelectFiles.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		radioGroupSelection = dialogSelectFiles
				.findViewById(R.id.radioGroupSelection);
		btnSelectionDialog = dialogSelectFiles
				.findViewById(R.id.doneSelection);
		radioSelectionOrginal = dialogSelectFiles
				.findViewById(R.id.radioSelectOriginal);
		radioSelectionDuplicate = dialogSelectFiles
				.findViewById(R.id.radioSelectDuplicate);
		radioSelectionManually = dialogSelectFiles
				.findViewById(R.id.radioSelectManually);

		// Until Done is pressed, allPath points at the matching list of
		// AdapterCheckboxMultiSelectionOk; the Done handler switches it to
		// AdapterCheckboxMultiSelectionVideo's list.
		if (option != null && !option.equals("Select All Duplicate")) {
			
			if (option.equals("Select Manually")) {
				radioSelectionManually.setChecked(true);
				allPath = AdapterCheckboxMultiSelectionOk.pathsAll;
				
			} else if (option.equals("Select All Original")) {
				radioSelectionOrginal.setChecked(true);
				allPath = AdapterCheckboxMultiSelectionOk.pathsAllOriginal;
			}

		} else {
			radioSelectionDuplicate.setChecked(true);
			allPath = AdapterCheckboxMultiSelectionOk.pathsAllDuplicate;
		}

		btnSelectionDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int selectedId = radioGroupSelection.getCheckedRadioButtonId();

				RadioButton radioSelection = dialogSelectFiles
						.findViewById(selectedId);
				option = radioSelection.getText();

				// Here allcheckedOrg is set to true and allchecked is left as it was, while the
				// other two branches set both flags.
				if (option.equals("Select All Original")) {
					AdapterCheckboxMultiSelectionVideo.allcheckedOrg = true;
					listAdapter.notifyDataSetChanged();
					allPath = AdapterCheckboxMultiSelectionVideo.pathsAllOriginal;
					dialogSelectFiles.dismiss();

				} else if (option.equals("Select All Duplicate")) {
					AdapterCheckboxMultiSelectionVideo.allcheckedOrg = false;
					AdapterCheckboxMultiSelectionVideo.allchecked = true;
					listAdapter.notifyDataSetChanged();
					allPath = AdapterCheckboxMultiSelectionVideo.pathsAllDuplicate;
					dialogSelectFiles.dismiss();

				} else if (option.equals("Select Manually")) {
					AdapterCheckboxMultiSelectionVideo.allcheckedOrg = false;
					AdapterCheckboxMultiSelectionVideo.allchecked = false;
					listAdapter.notifyDataSetChanged();
					allPath = AdapterCheckboxMultiSelectionVideo.pathsAll;
					dialogSelectFiles.dismiss();
				}

			}
		});

	}

	/**
	 * Runs on a background thread in every task. getMapOfMD5 appends to listDataHeader as it
	 * builds the map, so the header list has to be recreated first or old hashes would be kept.
	 */
	private void prepareListData() {

		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();

		listDataChild = getMapOfMD5(groupByMD5(getVideoFiles(Environment
				.getExternalStorageDirectory())));
	}

	/**
	 * Walks the tree depth first and collects files whose names end with one of the listed
	 * extensions. The match is case sensitive, so clip.MP4 is skipped. A directory whose
	 * listFiles() returns null, such as one that cannot be read, is passed over.
	 */
	public List<File> getVideoFiles(File root) {
		ArrayList<File> inFiles = new ArrayList<File>();

		File[] files = root.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					inFiles.addAll(getVideoFiles(file));
				} else {
					if (file.getName().endsWith(".mp4")
							|| file.getName().endsWith(".3gp")
							|| file.getName().endsWith(".avi")
							|| file.getName().endsWith(".flv")
							|| file.getName().endsWith(".mpg")
							|| file.getName().endsWith(".mpeg")
							|| file.getName().endsWith(".wmv")
							|| file.getName().endsWith(".vob")
							|| file.getName().endsWith(".mkv")
							|| file.getName().endsWith(".mov")
							|| file.getName().endsWith(".webm")) {
						inFiles.add(file);
					}
				}
			}
		}

		return inFiles;
	}

	/**
	 * Reads the whole file to compute the hash; it returns null when an IOException occurs, and
	 * callers must allow for that.
	 */
	private HashCode generateMD5(File file) {
		HashCode hash = null;
		try {
			hash = Files.hash(file, Hashing.md5());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hash;
	}

	/**
	 * ArrayListMultimap keeps every path under its hash, in insertion order, so files with equal
	 * content end up under one key.
	 */
	public Multimap<String, String> groupByMD5(List<File> videoFiles) {

		Multimap<String, String> unique_map = ArrayListMultimap.create();

		for (File file : videoFiles) {

			HashCode hash = generateMD5(file);
			// files that could not be read have no hash and are left out
			if (hash != null) {
				unique_map.put(hash.toString(), file.getPath());
			}

		}
		return unique_map;
	}

	/**
	 * Keeps only the hashes that have more than one path. For example, if a.mp4 and b.mp4 hash
	 * alike and c.mp4 does not, the result is one entry with two paths and c.mp4 is dropped. Each
	 * kept hash is also appended to listDataHeader, so that list must be freshly created before
	 * the call.
	 */
	public HashMap<String, List<String>> getMapOfMD5(Multimap<String, String> unique_map) {
		HashMap<String, List<String>> map = new HashMap<>();

		for (String o : unique_map.keySet()) {

			if (unique_map.get(o).size() > 1) {

				// The paths are copied into a new ArrayList, so the result does not hold the live
				// collection that Multimap.get returns.
				List<String> aux = new ArrayList<>();

				for (String key : unique_map.get(o)) {

					aux.add(key);
				}

				map.put(o, aux);
				listDataHeader.add(o);
			}
		}

		return map;
	}

	public void dialogScan() {

		dialogPause = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
		dialogPause.show();
		dialogPause.setContentView(R.layout.dialog_scan_anim);
		dialogPause.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.file_detail_bg_color)));
		dialogPause.setCancelable(false);

		dialogPause.setTitle("");

		ImageView view = dialogPause
				.findViewById(R.id.ivScanGif);

		Glide.with(getActivity()).load(R.drawable.scan_file).asGif()
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.crossFade().into(view);

	}

	@Override
	public void onComplete(String data) {
		// data is the destination folder chosen in the copy dialog; it reaches the task as
		// params[0].
		new MyAsyncCopyFE().execute(data);
	}

	/**
	 * Copies one file into outputPath in 1024-byte chunks, choosing a name that does not already
	 * exist there. If the source file is missing, it returns before any output file is created.
	 * Errors are logged and do not stop the caller's loop over allPath.
	 */
	private void copyFileFE(String inputPath, String outputPath) {

		InputStream in = null;
		OutputStream out = null;

		File inputFile=new File(inputPath);

		File newName=new File(outputPath+"/"+inputFile.getName());

		// The stamp starts at the current time and moves forward one second on each clash, so
		// every retry tries a different name.
		long time = System.currentTimeMillis();
		while(newName.exists()){

			String name=inputFile.getName();

			SimpleDateFormat sdf=new SimpleDateFormat("ddMMMyy HHmmss");

			String curtime=sdf.format(new Date(time));
			time += 1000;

			Log.e("stamp", curtime);

			// On a name clash, a ddMMMyy HHmmss timestamp goes before the last dot, so clip.mp4
			// becomes clip<timestamp>.mp4; a stamped name that is taken too gets the next second's.
			String nametotal=name.substring(0, name.lastIndexOf('.'))+curtime+name.substring(name.lastIndexOf('.'));

			newName=new File(outputPath+"/"+nametotal);

		}


		try {

			if(inputFile.exists())
			{
				in = new FileInputStream(inputFile);
				out = new FileOutputStream(newName);
			}
			else
				return;


			byte[] buffer = new byte[1024];
			int read;
			// read() returns -1 at the end of the stream, which ends the loop.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;


			out.close();
			out = null;

		}catch (NullPointerException nm) {
        	nm.printStackTrace();
        }

		catch (Exception e) {
			e.printStackTrace();
		}
		// Closes the streams that a failed read or write left open.
		finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCompleteMove(String data) {
		new MyAsyncMoveFE().execute(data);

		
	}
	
	/**
	 * Same naming and copying as copyFileFE, but the source is deleted afterwards. The delete only
	 * runs when the copy loop and both closes finished without an exception; its boolean result is
	 * not checked.
	 */
	private void moveFileFE(String inputPath, String outputPath) {

		InputStream in = null;
		OutputStream out = null;

		File inputFile=new File(inputPath);

		// The taken-name loop below gives names the same timestamp suffix as in copyFileFE.
		File newName=new File(outputPath+"/"+inputFile.getName());


		long time = System.currentTimeMillis();
		while(newName.exists()){

			String name=inputFile.getName();

			SimpleDateFormat sdf=new SimpleDateFormat("ddMMMyy HHmmss");

			String curtime=sdf.format(new Date(time));
			time += 1000;

			Log.e("stamp", curtime);

			String nametotal=name.substring(0, name.lastIndexOf('.'))+curtime+name.substring(name.lastIndexOf('.'));

			newName=new File(outputPath+"/"+nametotal);

		}


		try {

			if(inputFile.exists())
			{
				in = new FileInputStream(inputFile);
				out = new FileOutputStream(newName);
			}
			else
				return;


			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;


			out.close();
			out = null;

			// Both streams are closed before this line, so the source is no longer held open when
			// it is deleted.
			inputFile.delete();

		}catch (NullPointerException nm) {
        	nm.printStackTrace();
        }

		catch (Exception e) {
			e.printStackTrace();
		}
		// Closes the streams that a failed read or write left open.
		finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * The adapter's check flags are static and outlive this fragment, so they are cleared here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AdapterCheckboxMultiSelectionVideo.allcheckedOrg = false;
		AdapterCheckboxMultiSelectionVideo.allchecked = false;
		// listAdapter is still null when the first scan has not ended.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Fills the info dialog for one path with its name, extension, absolute path, size and
	 * last-modified time, and picks an icon by extension.
	 */
	public void dialogItemInfo(String filename) {

		dialogItemInfo = new AlertDialog.Builder(getContext()).create();
		dialogItemInfo.show();
		dialogItemInfo.setContentView(R.layout.dialog_item_info);

		dialogItemInfo.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.file_detail_bg_color)));
		dialogItemInfo.setCancelable(true);

		dialogItemInfo.setTitle("");

		int lastIndex = 0;
		String fileName = "";
		String fType = "";
		String fLocation = "";
		String fLastModified = "";
		String fSize = "";

		File f = new File(filename);

		ImageView vpImage = dialogItemInfo.findViewById(R.id.VPImage);
		ImageView icon= dialogItemInfo.findViewById(R.id.fileImage);
		TextView tvFileName = dialogItemInfo.findViewById(R.id.fName);
		TextView tvType = dialogItemInfo.findViewById(R.id.fType);
		TextView tvLocation = dialogItemInfo
				.findViewById(R.id.fLocation);
		TextView tvSize = dialogItemInfo.findViewById(R.id.fSize);
		TextView tvLastModified = dialogItemInfo
				.findViewById(R.id.fLastModified);
		LinearLayout linearDismiss = dialogItemInfo
				.findViewById(R.id.linearDismiss);

		linearDismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogItemInfo.dismiss();							
			}

		});

		fileName = f.getName();
		// The type is the text after the last dot of the path, for example mp4 for /x/clip.mp4;
		// when the path has no dot, the type stays empty.
		lastIndex = filename.lastIndexOf('.');
		if (lastIndex > 0) {
			fType = filename.substring(lastIndex + 1);
		}
		fLocation = f.getAbsolutePath();
		fSize = formatFileSize(f.length());
		Date lastModDate = new Date(new File(filename).lastModified());
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy,HH:mm:ss");
		fLastModified = df.format(lastModDate);

		tvFileName.setText(fileName);
		tvType.setText(fType);
		tvLocation.setText(fLocation);
		tvSize.setText(fSize);
		tvLastModified.setText(fLastModified);


		// Files ending in .mov or .webm match none of the extension lists and reach the last
		// branch, which loads the file without the v_preview overlay.
		if (filename.endsWith(".mp3") || filename.endsWith(".wav") || filename.endsWith(".wma")|| filename.endsWith(".aiff") ||filename.endsWith(".midi")) {

			Glide.with(getContext()).load(R.drawable.audio)
					.placeholder(0)
					.error(R.drawable.no_preview)
					.into(icon);
		} else if (filename.endsWith(".mp4") || filename.endsWith(".3gp")|| filename.endsWith(".avi")|| filename.endsWith(".flv") ||filename.endsWith(".mpg") || filename.endsWith(".mpeg")|| filename.endsWith(".wmv")||filename.endsWith(".vob")||filename.endsWith(".mkv") ) {

			vpImage.setImageResource(R.drawable.v_preview);
			Glide.with(getContext()).load(filename).placeholder(0).error(R.drawable.no_preview).into(icon);
		}
		else if (filename.endsWith(".pdf") || filename.endsWith(".rtf") || filename.endsWith(".txt") || filename.endsWith(".doc")|| filename.endsWith(".docx")|| filename.endsWith(".xls")|| filename.endsWith(".xlsx")|| filename.endsWith(".ppt")|| filename.endsWith(".pptx")||filename.endsWith(".pps")||filename.endsWith(".zip")||filename.endsWith(".exe")||f.getName().endsWith(".rar")) {
			Glide.with(getContext()).load(R.drawable.file)
					.placeholder(0)
					.error(R.drawable.no_preview)
					.into(icon);
		}
		else
			Glide.with(getContext()).load(filename)
					.placeholder(0)
					.error(R.drawable.no_preview)
					.into(icon);


	}

	/**
	 * Uses binary units and picks the largest unit whose value is strictly above 1. For example,
	 * 1536 gives 1.50 KB, while exactly 1024 gives 1024.00 Bytes because k is then 1, which is not
	 * above 1. DecimalFormat uses the default locale's separators.
	 */
	public static String formatFileSize(long size) {

		double k = size / 1024.0;
		double m = ((size / 1024.0) / 1024.0);
		double g = (((size / 1024.0) / 1024.0) / 1024.0);
		double t = ((((size / 1024.0) / 1024.0) / 1024.0) / 1024.0);

		DecimalFormat dec = new DecimalFormat("0.00");
		String fileSize = "";
		if (t > 1) {
			fileSize = dec.format(t).concat(" TB");
		} else if (g > 1) {
			fileSize = dec.format(g).concat(" GB");
		} else if (m > 1) {
			fileSize = dec.format(m).concat(" MB");
		} else if (k > 1) {
			fileSize = dec.format(k).concat(" KB");
		} else {
			fileSize = dec.format(size).concat(" Bytes");
		}

		return fileSize;
	}

	/**
	 * Runs the first scan behind a progress dialog, then builds the adapter, expands every group
	 * and points allPath at the duplicates list.
	 */
	class MyAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please wait...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			prepareListData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			listAdapter = new AdapterCheckboxMultiSelectionVideo(getActivity(),
					listDataHeader, listDataChild);

			// setting list adapter
			expListView.setAdapter(listAdapter);

			for (int i = 0; i < listAdapter.getGroupCount(); i++)
				expListView.expandGroup(i);

			
			// The duplicates list is used here whatever the current option is.
			allPath = AdapterCheckboxMultiSelectionVideo.pathsAllDuplicate;
				

			if(allPath.size()==0)
			{
				noVideoLeft=1;
			}
			// The option icon is shown only when at least one duplicate group exists.
			if(!listAdapter.isEmpty())
			{
				optionImg.setVisibility(View.VISIBLE);
			}
			else
				optionImg.setVisibility(View.GONE);
			progressDialog.dismiss();
		}
	}
	
	
	/**
	 * Copies every path in allPath into the folder given as params[0], then starts MyAsyncRefresh
	 * to rescan.
	 */
	class MyAsyncCopyFE extends AsyncTask<String, Integer, Void>
	{
		ProgressDialog pDialogCP;

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialogCP = new ProgressDialog(getActivity());
			
			pDialogCP.setMessage("Coping Files...");
			pDialogCP.setCancelable(false);
			pDialogCP.show();

		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{

			super.onProgressUpdate(progress);
			
		   

		}
		@Override
		protected Void doInBackground(String... params) {
			
			String data = params[0];
			
			// Iterates allPath on the background thread, so the list that was current when the
			// task began is the one copied.
			for(String s: allPath)
			{
				copyFileFE(s, data);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			pDialogCP.dismiss();
				new MyAsyncRefresh().execute();
		}
	}
	
	
	/**
	 * Moves every path in allPath into the folder given as params[0], then starts MyAsyncRefresh
	 * to rescan.
	 */
	class MyAsyncMoveFE extends AsyncTask<String, Integer, Void>
	{
		ProgressDialog pDialogMv;

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialogMv = new ProgressDialog(getActivity());
			
			pDialogMv.setMessage("Moving Files...");
			pDialogMv.setCancelable(false);
			pDialogMv.show();

		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{

			super.onProgressUpdate(progress);
			
		   

		}
		@Override
		protected Void doInBackground(String... params) {
			
			String data = params[0];
			
			for(String s: allPath)
			{
				moveFileFE(s, data);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			pDialogMv.dismiss();
			new MyAsyncRefresh().execute();
			
		}
	}
	
	/**
	 * Rescans after a copy or move, builds a new adapter, and points allPath at the adapter list
	 * that matches the current option.
	 */
	class MyAsyncRefresh extends AsyncTask<String, Integer, Void>
	{
		
		ProgressDialog pDialogRefresh;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialogRefresh = new ProgressDialog(getActivity());
			
			pDialogRefresh.setMessage("Refreshing Files...");
			pDialogRefresh.setCancelable(false);
			pDialogRefresh.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			
			prepareListData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			
			listAdapter = new AdapterCheckboxMultiSelectionVideo(getActivity(),
					listDataHeader, listDataChild);

			// setting list adapter
			expListView.setAdapter(listAdapter);

			for (int i = 0; i < listAdapter.getGroupCount(); i++)
				expListView.expandGroup(i);
			
			
			// allPath stays this empty list only when option holds a text other than the three
			// known labels.
			allPath = new ArrayList<>();
			
			
			if (option != null&&!option.equals("Select All Duplicate")) {
				if (option.equals("Select All Original")) {
					allPath = AdapterCheckboxMultiSelectionVideo.pathsAllOriginal;
				} else if (option.equals("Select Manually")) {
					allPath = AdapterCheckboxMultiSelectionVideo.pathsAll;
				}
			} else {

				allPath = AdapterCheckboxMultiSelectionVideo.pathsAllDuplicate;
			}
			
			pDialogRefresh.dismiss();
			
		}
	}
	
	/**
	 * Runs after deleteFiles has already removed the files; the background step only rescans, and
	 * onPostExecute rebuilds the list and repoints allPath.
	 */
	class MyAsyncDelete extends AsyncTask<Void, Void, Void>
	{
		
		ProgressDialog pDialogD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialogD = new ProgressDialog(getActivity());
			
			pDialogD.setMessage("Deleting and Refreshing Video...");
			pDialogD.setCancelable(false);
			pDialogD.show();
			
		}

		@Override
		protected Void doInBackground(Void... params) {

			prepareListData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			listAdapter = new AdapterCheckboxMultiSelectionVideo(
					getActivity(), listDataHeader, listDataChild);

			// setting list adapter
			expListView.setAdapter(listAdapter);

			for (int i = 0; i < listAdapter.getGroupCount(); i++)
				expListView.expandGroup(i);
			
			
			allPath = new ArrayList<>();
			
			
			if (option != null&&!option.equals("Select All Duplicate")) {
				if (option.equals("Select All Original")) {
					allPath = AdapterCheckboxMultiSelectionVideo.pathsAllOriginal;
				} else if (option.equals("Select Manually")) {
					allPath = AdapterCheckboxMultiSelectionVideo.pathsAll;
				}
			} else {

				allPath = AdapterCheckboxMultiSelectionVideo.pathsAllDuplicate;
			}
			
			pDialogD.dismiss();
			// The host is told to change page only when the selection is the default or "Select
			// All Duplicate".
			if(option==null)
			{
				onDeleteSendIntegertoChangePage();
			}
			else if(option.equals("Select All Duplicate"))
			{
				onDeleteSendIntegertoChangePage();
			}
			
			if(allPath.size()==0)
			{					
				noVideoLeft=1;				
			}
			
			// Hides the option icon when this fragment and the three other duplicate fragments all
			// report nothing left; the isEmpty check below then sets the final visibility and
			// overrides this.
			if(allPath.size()==0&&DuplicateFilesFragment.noFileLeft==1 && DuplicateImageFragment.noImageLeft ==1 && DuplicateAudioFragment.noAudioLeft ==1)
			{
				optionImg.setVisibility(View.GONE);		
			}
			if(listAdapter.isEmpty())
			{
				optionImg.setVisibility(View.GONE);
			}
			else
				optionImg.setVisibility(View.VISIBLE);

		}
	}

}

/*
 * Plays the movies and rotates the ad images and marquee texts that MainService announces, and
 * reports back to the service. The service's item arrives through onUpdate and fills mSorts and
 * mPositions, which decide where each file goes. The files themselves arrive later as broadcasts
 * handled by addMovies and addAds, which insert them in sort order and answer with their ticks.
 * mMovies and the player's media items are kept index for index, so every add or remove touches
 * both lists at the same index. One Handler on the main looper runs both the key-count reset and
 * the ad rotation.
 */
package com.britenia.videoview.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.britenia.videoview.Constant;
import com.britenia.videoview.R;
import com.britenia.videoview.entity.ScheduleFile;
import com.britenia.videoview.entity.schedule.IScheduleFile;
import com.britenia.videoview.entity.schedule.IScheduleResult;
import com.britenia.videoview.entity.schedule.IScheduleResult.IDownload.Position;
import com.britenia.videoview.manager.ExpiryManager;
import com.britenia.videoview.service.MainService;
import com.britenia.videoview.tools.BaseUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.fenvavik.utilslib.tools.LogUtils;
import tw.com.fenvavik.utilslib.tools.UtilsImage;
import tw.com.fenvavik.utilslib.widget.marquee.MarqueeView;

/**
 * Player screen fed by MainService: movies play in a loop in sort order, ads change every
 * Constant.DURATION_MAIN_AD at their positions, and the marquees scroll. The back key does
 * nothing; five DPAD_RIGHT releases, each within 2 s of the previous one, open PreferenceActivity.
 */
public class MainActivity extends AppCompatActivity {

	private static final String TAG = "MainActivity";

	/**
	 * Message that clears the key count and the count shown over the player.
	 */
	private static final int WHAT_KEY = 1;
	/**
	 * Message that moves every ad position to its next turn.
	 */
	private static final int WHAT_AD = 2;

	/**
	 * Right-key releases counted so far; a WHAT_KEY message resets it to 0.
	 */
	private int mKeyCount = 0;
	private StyledPlayerView mPlayerView;
	private ExoPlayer mPlayer;
	private final Map<Position, ImageView> mAdViews = new EnumMap<>(Position.class);
	private final Map<Position, MarqueeView> mMarqueeViews = new EnumMap<>(Position.class);

	private Handler mHandler;
	private ServiceConnection mConnection;
	private BroadcastReceiver mReceiver;

	// File name -> sort, and ad file name -> position, from the schedule item
	private final Map<String, Integer> mSorts = new HashMap<>();
	private final Map<String, Position> mPositions = new HashMap<>();
	// The playlist in sort order, the same order as the player's media items
	private final List<ScheduleFile> mMovies = new ArrayList<>();
	/**
	 * Ad files per position, each list in sort order; a position with no list, or an empty one, is
	 * hidden by showAd.
	 */
	private final Map<Position, List<ScheduleFile>> mAds = new EnumMap<>(Position.class);
	/**
	 * One turn counter shared by all positions; each position shows the ad at mAdTurn modulo its
	 * own list size.
	 */
	private int mAdTurn = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The handler must exist before the player, whose error listener posts to it.
		initHandler();

		mPlayerView = findViewById(R.id.video_view);
		mAdViews.put(Position.Right, findViewById(R.id.iv_ad_right));
		mAdViews.put(Position.Bottom, findViewById(R.id.iv_ad_bottom));
		mMarqueeViews.put(Position.Right, findViewById(R.id.mv_right));
		mMarqueeViews.put(Position.Bottom, findViewById(R.id.mv_bottom));

		initPlayer();

		// Hide controller
		mPlayerView.hideController();

		initReceiver();
		// Once bound, each item the service sends reaches onUpdate.
		mConnection = MainService.bind(this, s -> s.setOnUpdateListener(this::onUpdate));

		// The expiry callback is posted to the UI thread before it starts ExpiryActivity and
		// closes this screen.
		ExpiryManager.getInstance().setOnExpiryListener(() -> runOnUiThread(() -> {
			startActivity(new Intent(this, ExpiryActivity.class));
			finish();
		}));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts download chains stopped by a delete, and replays files sent while away.
		sendToService(new Intent().putExtra(Constant.EXTRA_COMMEND, Constant.COMMEND_START));
		sendToService(new Intent().putExtra(Constant.EXTRA_COMMEND, Constant.COMMEND_RESUME));
	}

	@Override
	protected void onDestroy() {
		ExpiryManager.getInstance().setOnExpiryListener(null);
		// Pending messages and posts are dropped before the player is released, so no delayed skip
		// or ad turn runs afterwards.
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(mReceiver);
		unbindService(mConnection);
		mPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Do nothing: block back key.
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// Example: the fifth release, each within 2 s of the last, reaches 5 and opens
			// settings; the WHAT_KEY message queued by the fourth still fires and resets the
			// count.
			if (++mKeyCount >= 5) {
				startActivity(new Intent(this, PreferenceActivity.class));
				return true;
			}
			// Shows the count so far as text over the player.
			mPlayerView.setCustomErrorMessage("" + mKeyCount);
			mHandler.removeMessages(WHAT_KEY);
			// Each right release restarts the 2 s window, so a gap longer than 2 s starts the
			// count over.
			mHandler.sendEmptyMessageDelayed(WHAT_KEY, 2000L);
		} else if (mHandler.hasMessages(WHAT_KEY)) {
			// Any other key ends a pending count at once instead of after the 2 s.
			mHandler.removeMessages(WHAT_KEY);
			mHandler.sendEmptyMessage(WHAT_KEY);
		}
		return super.onKeyUp(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WHAT_KEY) {
					mPlayerView.setCustomErrorMessage(null);
					mKeyCount = 0;
				} else if (msg.what == WHAT_AD) {
					showAds();
				}
			}
		};
	}

	private void initPlayer() {
		mPlayer = new ExoPlayer.Builder(this).build();
		// Repeat-all makes the playlist loop, and lets seekToNextMediaItem wrap from the last
		// movie to the first.
		mPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
		mPlayer.addListener(new Player.Listener() {
			@Override
			public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
				if (mediaItem == null) return;
				// The media id is the file name, so this finds the schedule sort; a file the item
				// does not list is reported as -1.
				Integer sort = mSorts.get(mediaItem.mediaId);
				sendToService(new Intent()
						.putExtra(Constant.EXTRA_COMMEND, Constant.COMMEND_NOTIFY_STATUS)
						.putExtra(Constant.EXTRA_SORT, sort != null ? sort : -1)
						.putExtra(Constant.EXTRA_POSITION, mPlayer.getCurrentPosition()));
			}

			@Override
			public void onPlayerError(PlaybackException error) {
				LogUtils.w(TAG, "play failed - " + error);
				// Moves on to the next movie of the loop.
				mHandler.postDelayed(() -> {
					// The playlist may have been cleared by a delete during the 1 s delay.
					if (mPlayer.getMediaItemCount() == 0) return;
					mPlayer.seekToNextMediaItem();
					mPlayer.prepare();
				}, 1000L);
			}
		});
		mPlayerView.setPlayer(mPlayer);
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_MAIN_ACTIVITY);
		filter.addAction(Constant.ACTION_MAIN);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String cmd = intent.getStringExtra(Constant.EXTRA_COMMEND);
				// Broadcasts without a command are ignored.
				if (cmd == null) return;
				switch (cmd) {
					case Constant.COMMEND_MOVIE:
						addMovies(BaseUtils.getParcelableArray(intent.getExtras(), Constant.EXTRA_FILES, ScheduleFile.class));
						break;
					case Constant.COMMEND_AD:
						addAds(BaseUtils.getParcelableArray(intent.getExtras(), Constant.EXTRA_FILES, ScheduleFile.class));
						break;
					case Constant.COMMEND_DELETE:
						// EXTRA_DATA is a bit mask of delete modes; a missing value gives 0, which
						// deletes nothing.
						onDelete(intent.getIntExtra(Constant.EXTRA_DATA, 0));
						break;
					case Constant.COMMEND_FINISH:
						finish();
						break;
				}
			}
		};

		// From Android 13 the receiver is registered as not exported, as MainService does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mReceiver, filter);
	}

	private void onUpdate(IScheduleResult.IItem item) {
		IScheduleResult.IDownload download = item.getDownload();
		// Sorts and positions are only ever added to, so a file name from an earlier item keeps
		// its last known values.
		for (IScheduleResult.IDownload.IMovieItem it : download.getMovies()) {
			mSorts.put(it.getFileName(), it.getSort());
		}
		for (IScheduleResult.IDownload.IAdItem it : download.getAdvertises()) {
			mSorts.put(it.getFileName(), it.getSort());
			mPositions.put(it.getFileName(), it.getPosition());
		}
		// Movies and ads that the item no longer holds leave the playlist and the ad turns.
		List<String> movies = BaseUtils.toTypeList(download.getMovies(), IScheduleFile::getFileName);
		// Walks backwards so that removing index i leaves the indexes still to be checked
		// unchanged in both lists.
		for (int i = mMovies.size() - 1; i >= 0; i--) {
			if (movies.contains(mMovies.get(i).getFileName())) continue;
			mMovies.remove(i);
			mPlayer.removeMediaItem(i);
		}
		List<String> ads = BaseUtils.toTypeList(download.getAdvertises(), IScheduleFile::getFileName);
		for (List<ScheduleFile> list : mAds.values()) {
			// Positions keep their lists even when emptied; showAd then hides them on their next
			// turn.
			list.removeIf(it -> !ads.contains(it.getFileName()));
		}

		List<IScheduleResult.IDownload.IMarqueeItem> marquees = new ArrayList<>(download.getMarquees());
		// Sorting first keeps each position's texts in sort order; a news item adds all its
		// contents in the order given.
		marquees.sort(Comparator.comparingInt(IScheduleResult.IDownload.IMarqueeItem::getSort));
		for (Map.Entry<Position, MarqueeView> entry : mMarqueeViews.entrySet()) {
			List<String> texts = new ArrayList<>();
			for (IScheduleResult.IDownload.IMarqueeItem it : marquees) {
				if (it.getPosition() != entry.getKey()) continue;
				if (it.isNews()) texts.addAll(it.getNewsContents());
				else texts.add(it.getContent());
			}
			MarqueeView view = entry.getValue();
			// The view stops before its texts change and restarts only when there is text, so a
			// position with no marquee stays still.
			view.stopScroll();
			view.setMarquees(texts);
			view.setRepeat(true);
			if (!texts.isEmpty()) view.startScroll();
		}
	}

	private void addMovies(ScheduleFile[] files) {
		// Only the step from an empty playlist starts playback; a list already playing just gains
		// items.
		boolean wasEmpty = mMovies.isEmpty();
		for (ScheduleFile file : files) {
			// A file sent again replaces its earlier entry.
			for (int i = 0; i < mMovies.size(); i++) {
				if (mMovies.get(i).getFileName().equals(file.getFileName())) {
					mMovies.remove(i);
					// Removing at the same index in both lists keeps them aligned.
					mPlayer.removeMediaItem(i);
					break;
				}
			}
			// Example: with sorts [1, 3, 5] and a new file of sort 3, the index stops at 2, behind
			// the equal sort.
			int index = insertIndex(mMovies, file);
			mMovies.add(index, file);
			mPlayer.addMediaItem(index, new MediaItem.Builder()
					.setMediaId(file.getFileName())
					.setUri(Uri.fromFile(new File(file.getPath())))
					.build());
		}
		if (wasEmpty && !mMovies.isEmpty()) {
			mPlayer.prepare();
			mPlayer.play();
		}
		// Every file is answered, as each one went into the playlist.
		answer(Constant.COMMEND_MOVIE, files);
	}

	private void addAds(ScheduleFile[] files) {
		List<ScheduleFile> taken = new ArrayList<>();
		for (ScheduleFile file : files) {
			// Positions come only from onUpdate, so an ad sent before its item is known has none.
			Position position = mPositions.get(file.getFileName());
			// An ad of no known position stays in the service's replay list.
			if (position == null) continue;
			taken.add(file);
			List<ScheduleFile> ads = mAds.computeIfAbsent(position, p -> new ArrayList<>());
			// A file of the same name already listed is replaced, not doubled.
			ads.removeIf(it -> it.getFileName().equals(file.getFileName()));
			ads.add(insertIndex(ads, file), file);
			// A position that shows nothing yet shows its ad at once.
			if (mAdViews.get(position).getDrawable() == null) showAd(position);
		}
		// Starts the rotation only when none is pending, so repeated batches do not speed it up.
		if (!mHandler.hasMessages(WHAT_AD)) mHandler.sendEmptyMessageDelayed(WHAT_AD, Constant.DURATION_MAIN_AD);
		// Only the ads placed at a position are answered.
		answer(Constant.COMMEND_AD, taken.toArray(new ScheduleFile[0]));
	}

	/**
	 * Shows the next ad of each position and comes back after Constant.DURATION_MAIN_AD.
	 */
	private void showAds() {
		// Example: the turn goes from 0 to 1; a position with 3 ads shows its second, one with a
		// single ad keeps showing it.
		mAdTurn++;
		boolean any = false;
		for (Position position : mAdViews.keySet()) {
			any |= showAd(position);
		}
		// With no ad at any position the rotation stops; the next addAds starts it again.
		if (any) mHandler.sendEmptyMessageDelayed(WHAT_AD, Constant.DURATION_MAIN_AD);
	}

	/**
	 * Shows the ad of this turn at the position, or hides the position when it has none.
	 */
	private boolean showAd(Position position) {
		List<ScheduleFile> ads = mAds.get(position);
		ImageView view = mAdViews.get(position);
		if (ads == null || ads.isEmpty()) {
			view.setImageDrawable(null);
			view.setVisibility(View.INVISIBLE);
			return false;
		}
		// The list is not empty here, so the modulo is defined; turn 5 with 2 ads shows index 1.
		view.setImageDrawable(UtilsImage.getDrawable(ads.get(mAdTurn % ads.size()).getPath()));
		view.setVisibility(View.VISIBLE);
		return true;
	}

	private int insertIndex(List<ScheduleFile> list, ScheduleFile file) {
		int sort = getSort(file);
		int index = 0;
		while (index < list.size() && getSort(list.get(index)) <= sort) index++;
		return index;
	}

	private int getSort(ScheduleFile file) {
		Integer sort = mSorts.get(file.getFileName());
		// Unknown file names sort as Integer.MAX_VALUE.
		return sort != null ? sort : Integer.MAX_VALUE;
	}

	private void onDelete(int mode) {
		// Each bit is handled on its own, so one mode value can delete several kinds.
		if ((mode & Constant.DELETE_MODE_MOVIE) > 0) {
			mPlayer.stop();
			// The playlist is emptied in both lists, so the next addMovies sees it empty and
			// starts playback again.
			mPlayer.clearMediaItems();
			mMovies.clear();
		}
		if ((mode & Constant.DELETE_MODE_AD) > 0) {
			mAds.clear();
			// Cancels the rotation; with every list gone, showAd hides each position.
			mHandler.removeMessages(WHAT_AD);
			for (Position position : mAdViews.keySet()) showAd(position);
		}
		if ((mode & Constant.DELETE_MODE_SCHEDULE) > 0) {
			for (MarqueeView view : mMarqueeViews.values()) {
				view.stopScroll();
				// The views are emptied and left stopped until onUpdate refills them.
				view.setMarquees(new ArrayList<>());
			}
		}
	}

	/**
	 * Tells the service which files were taken, so it drops them from its replay list.
	 */
	private void answer(String cmd, ScheduleFile[] files) {
		// One tick per file in the same order; an empty array still sends the command.
		long[] ticks = new long[files.length];
		for (int i = 0; i < files.length; i++) {
			ticks[i] = files[i].getTick();
		}
		sendToService(new Intent().putExtra(Constant.EXTRA_COMMEND, cmd).putExtra(Constant.EXTRA_DATA, ticks));
	}

	private void sendToService(Intent intent) {
		// Restricts the broadcast to this app's package.
		sendBroadcast(intent.setAction(Constant.ACTION_MAIN_SERVICE).setPackage(getPackageName()));
	}
}

/*
 * Implements the Play Games handle for the core executor: onInitModule registers this instance,
 * and each call gets the matching PlayGames client for an activity, runs the request and maps the
 * SDK result into the core's Google types. SDK Tasks become SGPromises through promise, so
 * failures surface as rejections, while the non-Immediate calls return nothing and report no
 * outcome. Cloud saves go through open, the conflict loop, a read or write, then close. A reward
 * check opens a billing connection for one query and ends it on every reply path.
 */
package com.welrevio.googleadapter.playgames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;
import com.welrevio.core.SGError;
import com.welrevio.core.SGException;
import com.welrevio.core.WELREVIO;
import com.welrevio.core.classs.GoogleAchievement;
import com.welrevio.core.classs.GoogleCloud;
import com.welrevio.core.classs.GoogleGameEvent;
import com.welrevio.core.classs.GooglePlayerStats;
import com.welrevio.core.classs.GoogleScoreData;
import com.welrevio.core.executor.SGActivityExecutor;
import com.welrevio.core.executor.SGApplicationExecutor;
import com.welrevio.core.executor.SGLanguageExecutor;
import com.welrevio.core.executor.SGPlayGamesExecutor;
import com.welrevio.core.module.SGModuleBase;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.core.tools.SGTools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

/**
 * Google Play Games: achievements, leaderboards, player and game stats, cloud saves, and the Play
 * Games rewards waiting for delivery (Play Billing purchases). Calls without an activity use the
 * main activity. The SDK itself is started by GoogleAdapter.
 */
public class PlayGamesAdapter extends SGModuleBase implements SGPlayGamesExecutor.Handle {
    private static final String TAG = "PlayGamesAdapter";

    @Override
    public String moduleName() {
        // Fixed name in place of the class-name default.
        return "google.playGames";
    }

    @Override
    protected void onInitModule() {
        SGLog.info(TAG, "onInitModule");
        SGPlayGamesExecutor.registerHandle(this);
    }

    private static Activity activity() {
        // Looked up on every call, so each request uses whatever the main activity is at that
        // moment.
        return SGActivityExecutor.mainActivity();
    }

    /** A failed task rejects with its exception. */
    private static <T> SGPromise<T> promise(Task<T> task) {
        SGPromise<T> ps = new SGPromise<>();
        // A listener added to a task that has already finished still runs, so the promise settles
        // either way; a cancelled task is not successful and rejects.
        task.addOnCompleteListener(t -> {
            if (t.isSuccessful())
                ps.resolveValue(t.getResult());
            else
                ps.rejectException(new SGException(t.getException()));
        });
        return ps;
    }

    /** Opens a Play Games screen; resolves when it is closed. */
    private static SGPromise<Void> showUI(Activity activity, Task<Intent> intentTask) {
        // The intent is fetched first, and a failure there rejects before anything is shown.
        // resultCode and data are ignored, so the promise resolves however the screen is closed.
        return promise(intentTask).thenPromise(intent -> {
            SGPromise<Void> ps = new SGPromise<>();
            SGActivityExecutor.startActivityForListener(activity, intent, (resultCode, data) -> ps.resolveValue(null));
            return ps;
        });
    }

    //region achievements

    @Override
    public void unlock(String achievementId) {
        // Fire-and-forget: nothing is returned and a failure goes unreported; unlockImmediate is
        // the form with a result.
        PlayGames.getAchievementsClient(activity()).unlock(achievementId);
    }

    @Override
    public SGPromise<Void> unlockImmediate(String achievementId) {
        return promise(PlayGames.getAchievementsClient(activity()).unlockImmediate(achievementId));
    }

    @Override
    public void reveal(String id) {
        PlayGames.getAchievementsClient(activity()).reveal(id);
    }

    @Override
    public SGPromise<Void> revealImmediate(String id) {
        return promise(PlayGames.getAchievementsClient(activity()).revealImmediate(id));
    }

    @Override
    public void increment(String id, int step) {
        PlayGames.getAchievementsClient(activity()).increment(id, step);
    }

    @Override
    public SGPromise<Boolean> incrementImmediate(String id, int step) {
        // The Boolean comes straight from the SDK task, unchanged.
        return promise(PlayGames.getAchievementsClient(activity()).incrementImmediate(id, step));
    }

    @Override
    public void setSteps(String id, int step) {
        PlayGames.getAchievementsClient(activity()).setSteps(id, step);
    }

    @Override
    public SGPromise<Boolean> setStepsImmediate(String id, int step) {
        return promise(PlayGames.getAchievementsClient(activity()).setStepsImmediate(id, step));
    }

    @Override
    public SGPromise<Void> showAchievementsUI(Activity activity) {
        // Both the client and the launch use the given activity, not the main one.
        return showUI(activity, PlayGames.getAchievementsClient(activity).getAchievementsIntent());
    }

    /**
     * The flag is passed on as the SDK's forceReload.
     */
    @Override
    public SGPromise<Dictionary<String, GoogleAchievement.State>> getAchievementTypes(boolean forceReload) {
        // Example: an unlocked achievement "a" and a revealed "b" give {a: Unlocked, b: Revealed}.
        return promise(PlayGames.getAchievementsClient(activity()).load(forceReload)).then(data -> {
            Dictionary<String, GoogleAchievement.State> types = new Hashtable<>();
            AchievementBuffer buffer = data.get();
            for (Achievement achievement : buffer) {
                // Any state other than unlocked or revealed stays Hidden.
                GoogleAchievement.State state = GoogleAchievement.State.Hidden;
                if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                    state = GoogleAchievement.State.Unlocked;
                } else if (achievement.getState() == Achievement.STATE_REVEALED) {
                    state = GoogleAchievement.State.Revealed;
                }
                types.put(achievement.getAchievementId(), state);
            }
            // The map holds only ids and enum values, so nothing in it refers to the buffer once
            // it is released.
            buffer.release();
            return types;
        });
    }

    //endregion

    //region leaderboards

    @Override
    public void submitScore(String leaderboardType, long score) {
        // Fire-and-forget; the new-best flags come only from submitScoreImmediate.
        PlayGames.getLeaderboardsClient(activity()).submitScore(leaderboardType, score);
    }

    @Override
    public SGPromise<GoogleScoreData> submitScoreImmediate(String leaderboardType, long score) {
        return promise(PlayGames.getLeaderboardsClient(activity()).submitScoreImmediate(leaderboardType, score)).then(data -> {
            GoogleScoreData scoreData = new GoogleScoreData();
            // Each time span is checked on its own: a daily result with newBest true and no weekly
            // result gives daily true and weekly false.
            scoreData.dailyRankNewBest = isNewBest(data, LeaderboardVariant.TIME_SPAN_DAILY);
            scoreData.weeklyRankNewBest = isNewBest(data, LeaderboardVariant.TIME_SPAN_WEEKLY);
            scoreData.allTimeRankNewBest = isNewBest(data, LeaderboardVariant.TIME_SPAN_ALL_TIME);
            return scoreData;
        });
    }

    private static boolean isNewBest(ScoreSubmissionData data, int timeSpan) {
        ScoreSubmissionData.Result result = data.getScoreResult(timeSpan);
        // A span for which the SDK reports no result counts as not a new best.
        return result != null && result.newBest;
    }

    @Override
    public SGPromise<Void> showLeaderboardUI(Activity activity, String id) {
        return showUI(activity, PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(id));
    }

    @Override
    public SGPromise<Void> showAllLeaderboardUI(Activity activity) {
        return showUI(activity, PlayGames.getLeaderboardsClient(activity).getAllLeaderboardsIntent());
    }

    //endregion

    //region stats

    @Override
    public SGPromise<GooglePlayerStats> fetchPlayerStats(boolean forceReload) {
        // The six fields are copied as the SDK reports them, with no change of unit.
        return promise(PlayGames.getPlayerStatsClient(activity()).loadPlayerStats(forceReload)).then(data -> {
            PlayerStats stats = data.get();
            GooglePlayerStats playerStats = new GooglePlayerStats();
            playerStats.avgSessionLength = stats.getAverageSessionLength();
            playerStats.daysSinceLastPlayed = stats.getDaysSinceLastPlayed();
            playerStats.numberOfPurchases = stats.getNumberOfPurchases();
            playerStats.numberOfSessions = stats.getNumberOfSessions();
            playerStats.sessionPercentile = stats.getSessionPercentile();
            playerStats.spendPercentile = stats.getSpendPercentile();
            return playerStats;
        });
    }

    /** Properties go over with their declared type; an unknown type is sent as a string. */
    private static PlayerGameEvent toPlayerGameEvent(GoogleGameEvent value) {
        PlayerGameEvent.Builder builder = new PlayerGameEvent.Builder(value.eventName);
        // A null properties list gives an event that carries only its name.
        if (value.properties != null) {
            for (GoogleGameEvent.Property property : value.properties) {
                switch (property.type) {
                    case GoogleGameEvent.TYPE_LONG:
                        // A value that is not a valid number throws NumberFormatException out of
                        // the call, so nothing is recorded: "12" as TYPE_LONG gives 12L, "1.5"
                        // fails.
                        builder.addProperty(property.key, Long.parseLong(property.value));
                        break;
                    case GoogleGameEvent.TYPE_DOUBLE:
                    // Durations go over as doubles, the same as TYPE_DOUBLE.
                    case GoogleGameEvent.TYPE_DURATION:
                        builder.addProperty(property.key, Double.parseDouble(property.value));
                        break;
                    case GoogleGameEvent.TYPE_BOOL:
                        // Never throws: only "true", in any case, gives true; anything else is
                        // false.
                        builder.addProperty(property.key, Boolean.parseBoolean(property.value));
                        break;
                    default:
                        builder.addProperty(property.key, property.value);
                        break;
                }
            }
        }
        return builder.build();
    }

    /** Buffered by the SDK until its next upload. */
    @Override
    public void recordGameEvent(GoogleGameEvent value) {
        // Conversion runs before the client call, so a bad property records nothing.
        PlayGames.getGameStatsClient(activity()).recordEvent(toPlayerGameEvent(value));
    }

    /** Recorded and uploaded at once. */
    @Override
    public SGPromise<Void> recordGameEventImmediate(GoogleGameEvent value) {
        // The promise resolves at once; it does not wait for the upload and never reports a
        // failure of it.
        recordGameEvent(value);
        requestEventsUpload();
        return SGPromise.resolve(null);
    }

    @Override
    public void recordGameEvents(GoogleGameEvent[] values) {
        List<PlayerGameEvent> events = new ArrayList<>();
        // Every event is converted before any is recorded, so one bad value stops the whole batch.
        for (GoogleGameEvent value : values) {
            events.add(toPlayerGameEvent(value));
        }
        PlayGames.getGameStatsClient(activity()).recordEvents(events);
    }

    @Override
    public SGPromise<Void> recordGameEventsImmediate(GoogleGameEvent[] value) {
        recordGameEvents(value);
        // As with the single form, the promise resolves before the upload finishes.
        requestEventsUpload();
        return SGPromise.resolve(null);
    }

    @Override
    public void requestEventsUpload() {
        // Asks the SDK to send its buffered events now; both Immediate record calls end with this.
        PlayGames.getGameStatsClient(activity()).requestEventsUpload();
    }

    //endregion

    //region rewards

    /**
     * Play Games rewards reach the game as Play Billing purchases: answers the product ids of the
     * purchases that are paid and not yet acknowledged. Granting and acknowledging them is left to
     * the purchase flow. Rejects with the billing response code when billing is unavailable.
     */
    @Override
    public SGPromise<String[]> checkRewardDelivery() {
        SGPromise<String[]> ps = new SGPromise<>();
        // A fresh client for each call; its purchase-update listener does nothing, so updates that
        // arrive on it are dropped. Pending one-time purchases are enabled so they can be listed,
        // and the filter below then leaves them out.
        BillingClient client = BillingClient.newBuilder(SGApplicationExecutor.getApplication())
                .setListener((result, purchases) -> {
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // A setup failure ends the connection and rejects with the response code as text,
                // so a code of 3 becomes "3".
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    client.endConnection();
                    ps.rejectException(new SGException("" + result.getResponseCode(), result.getDebugMessage()));
                    return;
                }
                // Only one-time products are queried; subscription purchases are never counted.
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                client.queryPurchasesAsync(params, (queryResult, purchases) -> {
                    // Ended before the result is read, since the purchase list is already in hand.
                    client.endConnection();
                    if (queryResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        ps.rejectException(new SGException("" + queryResult.getResponseCode(), queryResult.getDebugMessage()));
                        return;
                    }
                    List<String> rewards = new ArrayList<>();
                    for (Purchase purchase : purchases) {
                        // Pending and acknowledged purchases are left out. Every product of a
                        // matching purchase is added and duplicates are kept: two unacknowledged
                        // purchases of the same product give its id twice.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            rewards.addAll(purchase.getProducts());
                        }
                    }
                    ps.resolveValue(rewards.toArray(new String[0]));
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection rejects with a plain message and no response code.
                ps.rejectException(new SGException("billing service disconnected"));
            }
        });
        return ps;
    }

    //endregion

    //region cloud

    private static int resolutionPolicy(GoogleCloud.ConflictPolicy policy) {
        // LongestPlayTime and Manual map to their SDK policies; every other value, null included,
        // falls back to most recently modified.
        if (policy == GoogleCloud.ConflictPolicy.LongestPlayTime) {
            return SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME;
        } else if (policy == GoogleCloud.ConflictPolicy.Manual) {
            return SnapshotsClient.RESOLUTION_POLICY_MANUAL;
        }
        return SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED;
    }

    /** Opens the snapshot; a conflict (Manual policy only) is put to the player until none is left. */
    private static SGPromise<Snapshot> open(Activity activity, String name, boolean create, GoogleCloud.ConflictPolicy policy) {
        SnapshotsClient client = PlayGames.getSnapshotsClient(activity);
        // create is passed straight through: false makes a missing save fail, true creates it.
        // Under any policy but Manual the SDK settles conflicts itself, so resolveConflict returns
        // the data at once.
        return promise(client.open(name, create, resolutionPolicy(policy)))
                .thenPromise(res -> resolveConflict(activity, client, res));
    }

    private static SGPromise<Snapshot> resolveConflict(Activity activity, SnapshotsClient client, SnapshotsClient.DataOrConflict<Snapshot> res) {
        // Base case of the loop: with no conflict the opened snapshot is returned.
        if (!res.isConflict()) {
            return SGPromise.resolve(res.getData());
        }
        SnapshotsClient.SnapshotConflict conflict = res.getConflict();
        // The player's pick is sent with the conflict id and the SDK's answer is checked again,
        // since resolving can expose a newer conflict, and each round shows the dialog again. The
        // conflicting snapshot is offered as the local option and the conflict's own snapshot as
        // the cloud one.
        return chooseSnapshot(activity, conflict.getConflictingSnapshot(), conflict.getSnapshot())
                .thenPromise(chosen -> promise(client.resolveConflict(conflict.getConflictId(), chosen)))
                .thenPromise(next -> resolveConflict(activity, client, next));
    }

    /** Cancelling rejects. */
    private static SGPromise<Snapshot> chooseSnapshot(Activity activity, Snapshot local, Snapshot cloud) {
        // Settles only when the player chooses or cancels.
        SGPromise<Snapshot> ps = new SGPromise<>();
        SnapshotMetadata l = local.getMetadata();
        SnapshotMetadata c = cloud.getMetadata();
        // Comparisons are strict, so equal values tag neither side: a local save modified later
        // but played for less time is tagged newer, while the cloud save is tagged more progress.
        PlayGamesConflictDialog.Option localOption = option(activity, R.string.welrevio_playgames_conflict_local_title, l,
                l.getLastModifiedTimestamp() > c.getLastModifiedTimestamp(), l.getPlayedTime() > c.getPlayedTime());
        PlayGamesConflictDialog.Option cloudOption = option(activity, R.string.welrevio_playgames_conflict_cloud_title, c,
                c.getLastModifiedTimestamp() > l.getLastModifiedTimestamp(), c.getPlayedTime() > l.getPlayedTime());
        // The dialog is built and shown on the UI thread, whichever thread this promise chain runs
        // on.
        activity.runOnUiThread(() -> new PlayGamesConflictDialog(activity, null, localOption, cloudOption, new PlayGamesConflictDialog.Listener() {
            @Override
            public void onChoose(int choose) {
                // 0 is the local option, 1 the cloud one.
                ps.resolveValue(choose == 0 ? local : cloud);
            }

            @Override
            public void onCancel() {
                ps.rejectException(new SGException("cancel"));
            }
        }).show());
        return ps;
    }

    /** The newer save is tagged newer; otherwise the one played longer is tagged more progress. */
    private static PlayGamesConflictDialog.Option option(Activity activity, int titleRes, SnapshotMetadata metadata, boolean newer, boolean moreProgress) {
        // Shown in place of a time at or below zero or a negative play time.
        String unknown = SGLanguageExecutor.getString(activity, R.string.welrevio_playgames_conflict_unknown);
        PlayGamesConflictDialog.Option option = new PlayGamesConflictDialog.Option();
        option.title = SGLanguageExecutor.getString(activity, titleRes);
        // With neither flag, tag stays unset.
        if (newer) {
            option.tag = SGLanguageExecutor.getString(activity, R.string.welrevio_playgames_conflict_tag_newer);
        } else if (moreProgress) {
            option.tag = SGLanguageExecutor.getString(activity, R.string.welrevio_playgames_conflict_tag_more_progress);
        }
        long modified = metadata.getLastModifiedTimestamp();
        // Formatted in the device's default locale and time zone.
        option.time = modified > 0 ? DateFormat.getDateTimeInstance().format(new Date(modified)) : unknown;
        long played = metadata.getPlayedTime();
        // Whole minutes by integer division: 150000 ms gives 2.
        option.played = played >= 0 ? String.format(SGLanguageExecutor.getString(activity, R.string.welrevio_playgames_conflict_played_minutes), played / 60000) : unknown;
        option.device = metadata.getDeviceName();
        option.description = metadata.getDescription();
        option.iconUri = metadata.getCoverImageUri();
        return option;
    }

    private static GoogleCloud.Snapshot toCloudSnapshot(Snapshot snapshot) throws SGException {
        SnapshotMetadata metadata = snapshot.getMetadata();
        // base64Img is left unset when loading.
        GoogleCloud.Snapshot cloud = new GoogleCloud.Snapshot();
        cloud.name = metadata.getUniqueName();
        cloud.description = metadata.getDescription();
        cloud.playedTimeMillis = metadata.getPlayedTime();
        try {
            // The whole content is read as UTF-8 text; a read failure becomes an SGException.
            cloud.content = new String(snapshot.getSnapshotContents().readFully(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SGException(e);
        }
        return cloud;
    }

    @Override
    public SGPromise<GoogleCloud.Snapshot> loadGameFromCloud(Activity activity, String name, GoogleCloud.ConflictPolicy policy) {
        // Content is copied into the result before the snapshot is discarded and closed, and the
        // close is not awaited.
        return open(activity, name, false, policy).then(snapshot -> {
            GoogleCloud.Snapshot cloud = toCloudSnapshot(snapshot);
            PlayGames.getSnapshotsClient(activity).discardAndClose(snapshot);
            return cloud;
        });
    }

    /** Creates the save when it does not exist yet. */
    @Override
    public SGPromise<Void> saveGameToCloud(Activity activity, GoogleCloud.Snapshot snapshot, GoogleCloud.ConflictPolicy policy) {
        return open(activity, snapshot.name, true, policy).thenPromise(opened -> {
            // The save's content is replaced by the new text as UTF-8.
            opened.getSnapshotContents().writeBytes(snapshot.content.getBytes(StandardCharsets.UTF_8));
            SnapshotMetadataChange.Builder change = new SnapshotMetadataChange.Builder()
                    .setDescription(snapshot.description)
                    .setPlayedTimeMillis(snapshot.playedTimeMillis);
            // The cover image is optional; when given it is Base64-decoded and turned into a
            // bitmap.
            if (!SGTools.isEmpty(snapshot.base64Img)) {
                byte[] image = Base64.decode(snapshot.base64Img, Base64.DEFAULT);
                change.setCoverImage(BitmapFactory.decodeByteArray(image, 0, image.length));
            }
            // The committed metadata is dropped; the promise resolves with null once the commit
            // finishes.
            return promise(PlayGames.getSnapshotsClient(activity).commitAndClose(opened, change.build())).then(metadata -> null);
        });
    }

    /**
     * Play Games' saved-games screen: a picked save is loaded and handed to onSnapshotSelect; the
     * add button asks the game for a new save and stores it; closing the screen calls
     * onSnapshotSaverNotFind.
     */
    @Override
    public void showSavedGamesUI(Activity activity, WELREVIO.SGPromiseClosure<GoogleCloud.Snapshot> getSnapshotName,
                                 WELREVIO.SGClosure1<GoogleCloud.Snapshot> onSnapshotSelect,
                                 WELREVIO.SGClosure onSnapshotSaverNotFind,
                                 WELREVIO.SGClosure1<SGError> onSnapshotFetchFailed) {
        String title = SGLanguageExecutor.getString(activity, R.string.welrevio_playgames_select_title);
        // If the picker intent cannot be fetched, onSnapshotFetchFailed is told and nothing is
        // shown.
        promise(PlayGames.getSnapshotsClient(activity).getSelectSnapshotIntent(title, true, true, -1)).whenComplete((intent, err) -> {
            if (err != null) {
                onSnapshotFetchFailed.performClosure(err.getError());
                return;
            }
            // The result listener reads only data, not resultCode.
            SGActivityExecutor.startActivityForListener(activity, intent, (resultCode, data) -> {
                if (data != null && data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
                    SnapshotMetadata metadata = SnapshotsClient.getSnapshotFromBundle(data.getExtras());
                    // A picked save is loaded with MostRecentlyModified, so no conflict dialog
                    // appears here.
                    loadGameFromCloud(activity, metadata.getUniqueName(), GoogleCloud.ConflictPolicy.MostRecentlyModified)
                            .whenComplete((snapshot, e) -> {
                                if (e != null) {
                                    onSnapshotFetchFailed.performClosure(e.getError());
                                } else {
                                    onSnapshotSelect.performClosure(snapshot);
                                }
                            });
                } else if (data != null && data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
                    // getSnapshotName supplies the whole snapshot, and its name decides which save
                    // is created or overwritten; only a failure is reported.
                    getSnapshotName.performClosure()
                            .thenPromise(snapshot -> saveGameToCloud(activity, snapshot, GoogleCloud.ConflictPolicy.MostRecentlyModified))
                            .whenComplete((unused, e) -> {
                                if (e != null) {
                                    onSnapshotFetchFailed.performClosure(e.getError());
                                }
                            });
                } else {
                    // Reached with no data, such as when the screen is closed with Back, or with
                    // data that has neither extra.
                    onSnapshotSaverNotFind.performClosure();
                }
            });
        });
    }

    //endregion
}

/*
 * One class serves many callback interfaces, and the constructor's $handler chooses the branch
 * inside each method: cursor readers in apply, JSON parsing in parse, message replies in onMessage
 * and component factories in create. Each method reads only its own case numbers, so one value can
 * mean different things in different methods. For example, 1 reads a long in apply but returns the
 * shared executor in create. extract and then ignore $handler.
 */
package data.cache;

import android.content.Context;

import ads.bridge.AdsBridge;
import ads.bridge.BridgeConfig;

import callback.CallbackHost;

import channel.MessageReply;
import channel.PigeonChannel;

import color.ColorResolver;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.database.DatabaseRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

import components.ComponentLookup;
import components.InstanceFactory;
import components.LazyValue;

import db.VersionComponent;
import db.VersionEntry;
import db.VersionPublisher;
import db.VersionRegistry;

import encoding.ReportEncoder;

import executors.SharedExecutor;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import util.Logger;

import model.ThreadEntry;

import parsing.IndexedParser;

import report.ReportJsonTransform;

import settings.StoreSettings;

import storage.EventStore;

public final class DispatchingCallback implements InstanceFactory, EventStore.CursorFunction, VersionComponent.Extractor, ReportJsonTransform.ObjectParser, CallbackHost.Scope.Handler, SuccessContinuation, PigeonChannel.MessageHandler {

	public final int $handler;

	public DispatchingCallback(int $handler) {
		this.$handler = $handler;
	}

	@Override
	public Object apply(Object $instance) {
		switch ($handler) {
			// Handler 1 reads column 0 of the first row as a long, or 0 when the cursor is empty;
			// handler 2 only reports whether there is any row.
			case 1:
				android.database.Cursor $target = (android.database.Cursor) $instance;
				StoreSettings defaultSettings = EventStore.DEFAULT_SETTINGS;
				return $target.moveToNext() ? $target.getLong(0) : 0L;
			case 2:
				android.database.Cursor $target1 = (android.database.Cursor) $instance;
				StoreSettings defaultSettingsForCount = EventStore.DEFAULT_SETTINGS;
				return $target1.getCount() > 0;
			default:
				android.database.Cursor cursor = (android.database.Cursor) $instance;
				StoreSettings defaultSettingsForBlobs = EventStore.DEFAULT_SETTINGS;

				// Concatenate the blobs of all rows into one array
				java.util.ArrayList<byte[]> arrayList = new java.util.ArrayList<>();
				// The first pass collects the blobs and sums their lengths so the result is
				// allocated once. Rows of 3 and 2 bytes give a 5-byte array, with the second blob
				// copied at offset 3; an empty cursor gives a zero-length array.
				int size = 0;
				while (cursor.moveToNext()) {
					byte[] data = cursor.getBlob(0);
					arrayList.add(data);
					size += data.length;
				}

				byte[] result = new byte[size];
				int p = 0;
				for (int i = 0; i < arrayList.size(); ++i) {
					byte[] arr = arrayList.get(i);
					System.arraycopy(arr, 0, result, p, arr.length);
					p += arr.length;
				}

				return result;
		}
	}

	@Override
	public Object parse(android.util.JsonReader jsonReader) throws IOException {
		switch ($handler) {
			case 5:
				return ReportJsonTransform.parseObject(jsonReader);
			default:
				String name;
				Integer importance;
				List frames;
				ReportEncoder $target = ReportJsonTransform.parser;
				jsonReader.beginObject();
				name = null;
				importance = null;
				frames = null;
				// Unknown keys are skipped, and a repeated key keeps its last value.
				while (jsonReader.hasNext()) {
					String str = jsonReader.nextName();
					str.getClass();
					switch (str) {
						case "name":
							name = jsonReader.nextString();
							if (name == null) {
								throw new NullPointerException("Null name");
							}
							break;
						case "importance":
							importance = jsonReader.nextInt();
							break;
						case "frames":
							frames = ReportJsonTransform.parseArray(jsonReader, new IndexedParser(7));
							if (frames == null) {
								throw new NullPointerException("Null frames");
							}
							break;
						default:
							jsonReader.skipValue();
							break;
					}
				}
				jsonReader.endObject();
				// Names of absent properties are collected in str. If name is present but
				// importance is absent, the exception reads "Missing required properties:
				// importance".
				String str = "";
				if (name == null) {
					str = str + " name";
				}
				if (importance == null) {
					str = str + " importance";
				}
				if (frames == null) {
					str = com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.e(str, " frames");
				}
				if (str.isEmpty()) {
					return new ThreadEntry(name, importance, frames);
				}
				throw new IllegalStateException("Missing required properties:" + str);
		}
	}

	@Override
	public String extract(Context $target) {
		String installerPackageName = $target.getPackageManager().getInstallerPackageName($target.getPackageName());
		// Returns an empty string when the package manager reports no installer.
		return installerPackageName != null ? FirebaseCommonRegistrar.a(installerPackageName) : "";
	}

	@Override
	public void onMessage(Object arg, MessageReply reply) {
		switch ($handler) {
			// Both message branches always send a reply: a wrapped null result on success, or any
			// Throwable converted by Logger.wrapError.
			case 9:
				BridgeConfig.Mode mode = BridgeConfig.Mode.DEFAULT;
				List wrapped;
				try {
					wrapped = ColorResolver.wrapResult(null);
				} catch (Throwable exception) {
					wrapped = Logger.wrapError(exception);
				}
				reply.send(wrapped);
				break;
			default:
				List wrapped1;
				try {
					// onCall runs only when a bridge instance is currently set; otherwise the
					// reply still reports success.
					AdsBridge instance = AdsBridge.Holder.instance;
					if (instance != null) {
						AdsBridge inst = instance;
						inst.onCall();
					}
					wrapped1 = ColorResolver.wrapResult(null);
				} catch (Throwable exception) {
					wrapped1 = Logger.wrapError(exception);
				}
				reply.send(wrapped1);
				break;
		}
	}

	@Override
	public Object create(ComponentLookup $target) {
		switch ($handler) {
			case 0:
				return AbtRegistrar.a($target);
			case 1:
				// Returns the same shared executor whatever the lookup holds.
				LazyValue<java.util.concurrent.ScheduledExecutorService> scheduledExecutor = ExecutorsRegistrar.a;
				return SharedExecutor.INSTANCE;
			case 2:
				return DatabaseRegistrar.a($target);
			case 3:
				return FirebaseInstallationsRegistrar.a($target);
			case 4:
				Set component = $target.getAll(VersionEntry.class);

				// Lazily create the shared registry
				VersionRegistry instance = VersionRegistry.instance;
				// The second read inside the lock keeps two threads from both creating a registry.
				if (instance == null) {
					synchronized (VersionRegistry.class) {
						instance = VersionRegistry.instance;
						if (instance == null) {
							instance = new VersionRegistry();
							VersionRegistry.instance = instance;
						}
					}
				}

				// The publisher gets every registered VersionEntry together with the one shared
				// registry.
				return new VersionPublisher(component, instance);
			default:
				return FirebaseSessionsRegistrar.b($target);
		}
	}

	@Override
	public Task then(Object $instance) {
		com.google.firebase.remoteconfig.internal.b_2.a_2 info = (com.google.firebase.remoteconfig.internal.b_2.a_2) $instance;
		// Ignores its input and yields an already completed task with a null result.
		return Tasks.forResult(null);
	}
}

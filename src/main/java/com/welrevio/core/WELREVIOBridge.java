/*
 * Carries calls in both directions between native Java code and the game side as JSON. Closures
 * cross the boundary as string keys: native closures are kept in closureMap under "SGNative_key:N"
 * keys, and game keys ("SGGame_key:") are turned back into closure objects that forward calls
 * through executeGameClosure. Game-side closure objects are tracked through weak references, and a
 * periodic sweep reports collected ones through executeClearGameClosure. Named calls from the game
 * are resolved by reflection against WELREVIOImp, and a non-null result is always returned as a
 * one-element JSON array.
 */
package com.welrevio.core;

import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.core.tools.SGTimer;
import com.welrevio.core.tools.SGTools;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class WELREVIOBridge {
    protected String TAG = "WELREVIOBridge";
    /**
     * Prefix that marks a string as a game-side closure; only strings with this prefix are turned
     * into closure objects during deserialization.
     */
    private String BridgeUnityKey = "SGGame_key:";
    /**
     * Prefix for keys of closures registered on the native side and sent to the game.
     */
    private String BridgeNativeKey = "SGNative_key:";
    /**
     * Counter behind native closure keys; it is never reset, so a key is not reused within one
     * bridge instance.
     */
    private final AtomicInteger index = new AtomicInteger();
    //本地存储闭包
    static class Item {
        /**
         * Type Gson reported when the closure was serialized; executeNativeClosureImp reads
         * argument types from it when it is parameterized.
         */
        Type closureType;
        Object closure;

        Item(Type closureType, Object closure) {
            this.closureType = closureType;
            this.closure = closure;
        }
    }


    /**
     * Native closures the game can invoke by key; entries stay until the game asks for their
     * removal through executeClearNativeClosureImp.
     */
    private Map<String, Item> closureMap = new ConcurrentHashMap<>();
    /**
     * Maps each game-side closure object to its game key. WeakReference uses identity equality, so
     * every put adds a separate entry. It is a plain HashMap, so every access goes through its
     * monitor.
     */
    private Map<WeakReference<Object>, String> weakClosureMap = new HashMap<>();
    /**
     * Method name to overload set, filled once by getMethodCache.
     */
    private HashMap<String, HashSet<Method>> methodCache;

    private void addweakClosureMap( String key, Object closure) {
        synchronized (this.weakClosureMap) {
            this.weakClosureMap.put(new WeakReference<>(closure), key);
        }
    }

    /**
     * A new Gson is built per call so that the closure adapters can capture this bridge; plain
     * values go through Gson's default handling.
     */
    private Object deserializeJsonElement(JsonElement jsonElement, Type type) throws Throwable {

        //用于反序列化闭包
        JsonDeserializer deserializer = new JsonDeserializer() {
            // Gson matches these registrations by raw class, so the type passed here may be
            // parameterized, e.g. SGClosure1 with its type argument; it is reduced to the raw
            // class before the constructor lookup.
            @Override
            public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                Object obj = null;
                // Anything other than a string with the game prefix yields null, so the target
                // parameter receives null rather than an error.
                if (!json.isJsonPrimitive()) {
                    return obj;
                }
                String key = json.getAsString();

                if (!key.startsWith(BridgeUnityKey)) { //不是闭包调用
                    return obj;
                }

                if (type instanceof ParameterizedType) {
                    type = ((ParameterizedType) type).getRawType();
                }
                if (!(type instanceof Class<?>)) {
                    return obj;
                }
                Class<?> rawCls = (Class<?>) type;

                // Calling the resulting closure sends a fire-and-forget call: a null type makes
                // executeGameClosureImp resolve at once, and the returned promise is dropped.
                WELREVIO.Listener listener = closureArgs -> {
                    try {
                        executeGameClosureImp(key, null, closureArgs);
                    } catch (Throwable throwable) {
                        SGLog.error(TAG, "callUnity err:"+ throwable.getMessage());
                    }
                };
                // The closure class must declare a constructor taking a Listener; if lookup or
                // construction fails, the error is swallowed, null is returned and nothing is
                // tracked.
                try {
                    Constructor<?> constructor = rawCls.getDeclaredConstructor(WELREVIO.Listener.class);
                    obj =  constructor.newInstance(listener);
                    // Tracking starts only after construction succeeds, so the game is told to
                    // release the key once this object is collected.
                    addweakClosureMap(key, obj);
                }catch (Throwable ignored){

                }
                return obj;
            }
        };

        //用于反序列化 Promise
        JsonDeserializer PromiseDeserializer = new JsonDeserializer() {
            @Override
            public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                Object obj = null;
                if (!json.isJsonPrimitive()) {
                    return null;
                }
                String key = json.getAsString();
                if (!key.startsWith(BridgeUnityKey)) { //不是闭包调用
                    return null;
                }
                // A raw promise closure type carries no result type, so it deserializes to null.
                if (!(type instanceof ParameterizedType)) { //不是范型
                    return null;
                }
                ParameterizedType parameterizedType = (ParameterizedType) type;
                Class<?> rawClass = (Class<?>)parameterizedType.getRawType();
                Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
                // The first type argument is taken as the promise's result type; it becomes the
                // argument type of the callback handle, so the game's reply is decoded to that
                // type.
                Type PromiseResultType = actualTypeArguments[0];
                WELREVIO.PromiseHandle promiseHandle = closureArgs -> {
                    return executeGameClosureImp(key, PromiseResultType, closureArgs);
                };
                try {
                    Constructor<?> constructor = rawClass.getDeclaredConstructor(WELREVIO.PromiseHandle.class);
                    obj =  constructor.newInstance(promiseHandle);
                    addweakClosureMap(key, obj);
                }catch (Throwable ignored){

                }
                return obj;
            }
        };

        // Only the six closure classes get custom handling; the promise classes use the variant
        // that builds a PromiseHandle.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(WELREVIO.SGClosure.class, deserializer)
                .registerTypeAdapter(WELREVIO.SGClosure1.class, deserializer)
                .registerTypeAdapter(WELREVIO.SGClosure2.class, deserializer)
                .registerTypeAdapter(WELREVIO.SGPromiseClosure.class, PromiseDeserializer)
                .registerTypeAdapter(WELREVIO.SGPromiseClosure1.class, PromiseDeserializer)
                .registerTypeAdapter(WELREVIO.SGPromiseClosure2.class, PromiseDeserializer)
                .create();

        return gson.fromJson(jsonElement, type);

    }

    /**
     * Parses the text first so that closure keys inside it are resolved by deserializeJsonElement.
     */
    protected <T> T deserializeJson(String json, Type type) throws Throwable {
        return (T) deserializeJsonElement(JsonParser.parseString(json), type);
    }

    /**
     * The argument list sent to the game is [handle, key, ...closureArgs]. The handle is inserted at
     * 0 after the key, so it ends up first. When type is null the handle slot is JSON null and the
     * promise resolves with null right after the call is sent.
     */
    private <R> SGPromise<R> executeGameClosureImp(String key, Type type, Object[] closureArgs) {
        // Failures while building or sending the call reject the promise instead of propagating to
        // the caller.
        return new SGPromise<R>((resolve, reject) -> {
            try {

                WELREVIO.SGClosure1 unityPromiseHandle = null;
                // With a result type, the promise resolves only when the game invokes this handle;
                // its listener takes the first element of the reply.
                if (type != null) {
                    unityPromiseHandle = new WELREVIO.SGClosure1<>(new WELREVIO.Listener() {
                        @Override
                        public void onListener(Object[] result) {
                            Object r = result[0];
                            SGLog.info(TAG, "executeGameClosure.key:" + key + " result:" + r);

                            resolve.accept((R) r);
                        }
                    });
                    // executeNativeClosureImp reads this array for closures that carry their own
                    // argument types, so the reply is decoded to the requested type.
                    unityPromiseHandle.argumentTypes = new Type[] { type };

                }

                List<Object> args = new ArrayList<>(Arrays.asList(closureArgs));
                args.add(0, key);
                args.add(0, unityPromiseHandle);
                // Serializing registers the handle and any closures in closureArgs in closureMap,
                // so they reach the game as native keys.
                executeGameClosure(serializeObject(args));
                if (unityPromiseHandle == null) {
                    resolve.accept(null);
                }
            } catch (Throwable e) {
                // 处理调用异常
                SGLog.error(TAG, "executeGameClosure err:" + e.getMessage());
                reject.accept(new SGException(e));
            }

        });
    }

    /**
     * Receives the serialized argument list for one game closure call; an exception here rejects
     * the call's promise.
     */
    protected abstract void executeGameClosure(String json) throws Exception;

    /**
     * A null closure gets no key and returns null. The entry stays in closureMap until the game
     * sends the key back for removal.
     */
    private String registerClosure(Type type,Object closure){
        if (closure == null){
            return null;
        }
        // The first key ends in 1, e.g. "SGNative_key:1"; the atomic increment never gives two
        // threads the same key.
        String key = BridgeNativeKey + String.valueOf(index.incrementAndGet());
        closureMap.put(key, new Item(type, closure));
        return key;
    }
    /**
     * A key that is absent is ignored, so repeated or unknown keys from the game are harmless.
     */
    private void removeClosure(String key) {
        if (!closureMap.containsKey(key)) {
            return;
        }
        closureMap.remove(key);
    }

    /**
     * Removes each key in order; duplicate keys are allowed.
     */
    private void removeClosure(String[]keys) {
        for (String key : keys) {
            removeClosure(key);
        }
    }

    /**
     * Built lazily on first use. The lock is the weakClosureMap monitor, so building the cache and
     * sweeping closures never overlap. Only non-static methods declared on WELREVIOImp are cached,
     * grouped by name so overloads share one set.
     */
    private HashMap<String, HashSet<Method>> getMethodCache() {
        synchronized (this.weakClosureMap) {
            if (this.methodCache == null) {
                this.methodCache = new HashMap<>();
                Method[] methods = WELREVIOImp.class.getDeclaredMethods();
                for (Method method : methods) {
                    if (!Modifier.isStatic(method.getModifiers())) {
                        String methodName = method.getName();

                        HashSet<Method> set;
                        if (this.methodCache.containsKey(methodName)) {
                            set = this.methodCache.get(methodName);
                        } else {
                            set = new HashSet<>();
                        }
                        set.add(method);

                        this.methodCache.put(methodName, set);
                    }
                }
                // The sweep timer is scheduled inside the null check, so it starts once, on the
                // first named call from the game; game closures created earlier are swept only
                // from then on.
                SGTimer.setInterval(() -> {
                    startCheckweakClosureMap();
                },5000, 5000);
            }
        }
        return methodCache;
    }

    /**
     * Holding the map's monitor keeps addweakClosureMap and cache building out while entries are
     * removed.
     */
    private void startCheckweakClosureMap(){
        synchronized (weakClosureMap) {
            // 创建一个列表用于存放需要移除的键值对
            List<String> removeKeys = new ArrayList<>();
            // 使用迭代器遍历 weakClosureMap
            Iterator<Map.Entry<WeakReference<Object>, String>> iterator = weakClosureMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<WeakReference<Object>, String> entry = iterator.next();
                WeakReference<Object> weakReference = entry.getKey();
                String value = entry.getValue();
                // A cleared reference means the closure object was collected, so the game can drop
                // its side of that key.
                if (weakReference.get() == null) {
                    removeKeys.add(value);
                    iterator.remove();
                }
            }
            // Nothing is sent when no reference was cleared. A failure to notify is only logged;
            // the entries are already removed and are not retried.
            if (removeKeys.size() > 0) {
                try {
                    executeClearGameClosure(serializeObject(removeKeys.toArray(new String[0])));
                } catch (Throwable e) {
                    // 处理调用异常
                    SGLog.error(TAG, "executeClearGameClosure err:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Receives a JSON array of game keys whose closure objects were collected.
     */
    protected abstract void executeClearGameClosure(String json) throws Exception;
    /**
     * Expects a JSON array of native keys, e.g. ["SGNative_key:1","SGNative_key:2"], and drops
     * each from closureMap.
     */
    public void executeClearNativeClosureImp(String json) throws Throwable {
        Gson gson = new Gson();
        String[] keys =  gson.fromJson(json, String[].class);
        removeClosure(keys);
    }

    //调用Closure
    public String executeNativeClosureImp(String key, String json) throws Throwable {
        // An unknown key, e.g. one already cleared, yields null instead of an exception.
        Item item = SGTools.getMapValue(closureMap, key);
        if (item == null) {
            SGLog.warn(TAG, "not contain key:" + key);
            return null;
        }


        JsonElement jsonElement = JsonParser.parseString(json);
        if (!jsonElement.isJsonArray()) {
            SGLog.warn(TAG, "paramJson not isJsonArray:"+json);
            return null;
        }

        JsonArray jsonArray = jsonElement.getAsJsonArray();

        // Argument types come from the registered type's type arguments when it is parameterized,
        // otherwise from the closure's own argumentTypes; with neither, no arguments are expected.
        Type[] types = new Type[0];
        if (item.closureType instanceof ParameterizedType ) {
            ParameterizedType parameterizedType = (ParameterizedType) item.closureType;
            types = parameterizedType.getActualTypeArguments();
        } else if (item.closure instanceof WELREVIO.SGArguments){
            types = ((WELREVIO.SGArguments) item.closure).argumentTypes;
        }

        // For a returning closure the first type entry is dropped before matching, e.g. three type
        // arguments expect a JSON array of two elements.
        if (item.closure instanceof WELREVIO.SGReturnClosure) {
            types = Arrays.copyOfRange(types, 1, types.length);
        }

        // A count mismatch is logged and yields null; the closure is not called.
        if (types.length != jsonArray.size()) {
            SGLog.warn(TAG, key + ":" + "方法参数不匹配");
            return null;
        }

        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Type type = types[i];
            JsonElement le = jsonArray.get(i);
            // A null type leaves the argument as the raw JsonElement.
            args[i] = type == null ? le : deserializeJsonElement(le, type);
        }

        Object obj = null;
        // A plain closure returns nothing, so its call always yields null.
        if (item.closure instanceof WELREVIO.SGClosure){
            ((WELREVIO.SGClosure) item.closure).performClosureWithArgList(args);
        } else if (item.closure instanceof WELREVIO.SGReturnClosure){
            obj = ((WELREVIO.SGReturnClosure) item.closure).performClosureWithArgList(args);
        }
        // A non-null result is wrapped as a one-element array, e.g. 5 becomes "[5]", matching
        // executeNativeFuncImp.
        if (obj != null) {
            List<Object> arr = new ArrayList<>();
            arr.add(obj);
            return serializeObject(arr.toArray(new Object[0]));
        }
        return null;
    }

    //调用方法
    public String executeNativeFuncImp(String name, String paramJson) throws Throwable {

        // Parameters must arrive as a JSON array in declaration order; any other JSON yields null.
        JsonElement jsonElement = JsonParser.parseString(paramJson);
        if (!jsonElement.isJsonArray()) {
            SGLog.warn(TAG, "paramJson not isJsonArray:" + paramJson);
            return null;
        }

        JsonArray jsonArray = jsonElement.getAsJsonArray();

        HashMap<String, HashSet<Method>> methodCache = this.getMethodCache();
        // An unknown name gives an empty set, which ends in the IllegalArgumentException below.
        HashSet<Method> methods = methodCache.containsKey(name) ? methodCache.get(name) : new HashSet<>();
        for (Method method : methods) {
            Type[] types = method.getGenericParameterTypes();
            Object obj = null;
            // Overloads are tried in HashSet iteration order, and the first whose parameter count
            // matches the array length is invoked; overloads with other counts are skipped.
            if (types.length != jsonArray.size()) {
                SGLog.warn(TAG, name + ":" + "方法参数不匹配");
                continue;
            }

            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Type type = types[i];
                JsonElement le = jsonArray.get(i);
                // A failure while decoding an argument propagates to the caller; no other overload
                // is tried after that.
                args[i] = deserializeJsonElement(le, type);
            }
            // Invoked on the shared WELREVIOImp instance.
            obj = method.invoke(WELREVIOImp.instance, args);
            if (obj != null) {
                List<Object> arr = new ArrayList<>();
                arr.add(obj);
                return serializeObject(arr.toArray(new Object[0]));
            }
            return null;
        }
        // Reached only when no overload has as many parameters as the array has elements.
        throw new IllegalArgumentException("未找到匹配方法");
    }

    /**
     * Closures inside obj are registered in closureMap as a side effect, so each serialization of
     * a closure value creates a new native key.
     */
    public String serializeObject(Object obj) {
        JsonSerializer serializer = new JsonSerializer<WELREVIO.SGClosure>() {
            @Override
            public JsonElement serialize(WELREVIO.SGClosure src, Type typeOfSrc, JsonSerializationContext context) {
                // typeOfSrc is stored with the closure and later decides how
                // executeNativeClosureImp reads its arguments.
                String key = registerClosure(typeOfSrc,src);
                return new JsonPrimitive(key);
            }
        };

        JsonSerializer returnSerializer = new JsonSerializer<WELREVIO.SGReturnClosure>() {
            @Override
            public JsonElement serialize(WELREVIO.SGReturnClosure src, Type typeOfSrc, JsonSerializationContext context) {
                String key = registerClosure(typeOfSrc,src);
                return new JsonPrimitive(key);
            }
        };

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(WELREVIO.SGClosure.class, serializer)
                .registerTypeAdapter(WELREVIO.SGClosure1.class, serializer)
                .registerTypeAdapter(WELREVIO.SGClosure2.class, serializer)
                .registerTypeAdapter(WELREVIO.SGReturnClosure.class, returnSerializer)
                .registerTypeAdapter(WELREVIO.SGReturnClosure1.class, returnSerializer)
                .registerTypeAdapter(WELREVIO.SGReturnClosure2.class, returnSerializer)
                .create();
        // Closures appear in the output as their native key strings, e.g. "SGNative_key:3".
        return gson.toJson(obj);
    }


}

/*
 * Implements the cache on an embedded MapDB database holding one named map of String keys to
 * Java-serialized values. The setters choose storage type, file path, map structure, map name and
 * transaction settings. init must run before any add, get or delete, because it creates the db and
 * map fields from those settings. Timeouts passed to add are ignored, and like-pattern deletes
 * only log a warning.
 */
package com.lc.ibps.components.cache.impl;

import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.concurrent.ConcurrentMap;

import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mapdb作缓存
 *
 * @param <T>
 */
public class MapdbCache<T> implements ICache<T> {

	private final static Logger logger = LoggerFactory.getLogger(MapdbCache.class);
	
	private final static String TYPE_FILE = "file";
	private final static String TYPE_HEAP = "heap";
	private final static String TYPE_MEMORY = "memory";
	private final static String TYPE_MEMORY_DIRECT = "memoryDirect";
	
	private final static String TREE_HTREE = "htree";
	private final static String TREE_BTREE = "btree";
	
	private final static String TREE_NAME = "ibps";
	
	private final static String FILE = "/tmp/db/cache.db";
	
	/**
	 * These defaults give an in-memory B-tree map named "ibps", with no transactions.
	 */
	private String type = TYPE_MEMORY;
	private String file = FILE;
	private String tree = TREE_BTREE;
	private String treeName = TREE_NAME;

	/**
	 * scale takes effect only when transaction is true, through concurrencyScale in init.
	 */
	private Integer scale = 128;
	private Boolean transaction = false;
	private Boolean checksumHeaderBypass = true;

	private DBMaker.Maker mk;
	private DB db;
	private ConcurrentMap<String, T> map;

	public void setFile(String file) {
		this.file = file;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public void setTree(String tree) {
		this.tree = tree;
	}
	
	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}
	
	public void setScale(Integer scale) {
		this.scale = scale;
	}

	public void setTransaction(Boolean transaction) {
		this.transaction = transaction;
	}

	public void setChecksumHeaderBypass(Boolean checksumHeaderBypass) {
		this.checksumHeaderBypass = checksumHeaderBypass;
	}

	/**
	 * A blank type or file falls back to memory or the default path. An unrecognised type also
	 * gives memoryDB, and an unrecognised tree gives a hash map, even though the field's own
	 * default is btree.
	 */
	public void init() {
		if(StringUtil.isBlank(type)) {
			type = TYPE_MEMORY;
		}
		if(StringUtil.isBlank(file)) {
			file = FILE;
		}
		if(TYPE_MEMORY.equalsIgnoreCase(type)) {
			mk = DBMaker.memoryDB();
		} else if(TYPE_MEMORY_DIRECT.equalsIgnoreCase(type)) {
			mk = DBMaker.memoryDirectDB();
		} else if(TYPE_HEAP.equalsIgnoreCase(type)) {
			mk = DBMaker.heapDB();
		} else if(TYPE_FILE.equalsIgnoreCase(type)) {
			// In file mode the file is memory-mapped where the platform supports it and is closed
			// on JVM shutdown.
			mk = DBMaker.fileDB(file).fileMmapEnableIfSupported().fileMmapPreclearDisable().cleanerHackEnable().closeOnJvmShutdown();
			if(checksumHeaderBypass) {
				// 跳过文件头校验
				mk = mk.checksumHeaderBypass();
			}
		} else {
			mk = DBMaker.memoryDB();
		}
		
		if(transaction) {
			mk = mk.transactionEnable().concurrencyScale(scale);
		}
		db = mk.make();
		if (TREE_HTREE.equalsIgnoreCase(tree)) {
			htree();
		} else if (TREE_BTREE.equalsIgnoreCase(tree)) {
			btree();
		} else {
			htree();
		}
	}
	
	private void btree() {
		// Serializer.JAVA means stored values must be Serializable. Values are kept outside the
		// tree nodes.
		map = db.treeMap(treeName)
			.keySerializer(Serializer.STRING)
			.valueSerializer(Serializer.JAVA)
			.valuesOutsideNodesEnable()
			.createOrOpen(); // 获取或创建 Map
	}

	private void htree() {
		map = db.hashMap(treeName)
				.keySerializer(Serializer.STRING)
				.valueSerializer(Serializer.JAVA)
				.createOrOpen(); // 获取或创建 Map
	}

	@Override
	public void add(String key, T obj, int timeout) {
		add(key, obj);
	}

	public void add(String key, T obj) {
		// putIfAbsent keeps the existing value. For example, add("a", 1) followed by add("a", 2)
		// still reads back 1.
		map.putIfAbsent(key, obj);
	}

	@Override
	public void delByKey(String key) {
		map.remove(key);
	}
	
	@Override
	public void delKeysLike(String key) {
		logger.warn("不支持模糊匹配删除缓存！");
	}

	public void clearAll() {
		map.clear();
	}

	@Override
	public T getByKey(String key) {
		return map.get(key);
	}

	public boolean containKey(String key) {
		return map.containsKey(key);
	}
}

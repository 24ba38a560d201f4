/*
 * Process-wide access point to one MongoDB database, set up when the class loads. The connection
 * URI and database name come from the link and database system properties, or from local defaults.
 * findOne and find parse shell-style filter strings, render each matched Document as relaxed
 * extended JSON and reparse it into json-simple types. insert and save copy a JSONObject into a
 * Document and stamp audit fields and active true. The client and database live in static fields
 * that the constructor assigns, and every method logs a failure and rethrows it as
 * RuntimeException.
 */
package com.pelvivex.hulk.datamigration.utils;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoHelper {

    private static final Logger log = LoggerFactory.getLogger(MongoHelper.class);

    private static final JSONParser parser = new JSONParser();

    /**
     * Created eagerly, so the connection is opened the first time the class is used.
     */
    private static final MongoHelper instance = new MongoHelper();

    public static MongoHelper getInstance() {
        return instance;
    }

    /**
     * The same formatter as MfgConstants.ISOFormatter.
     */
    public static final DateTimeFormatter ISOFormatter  = MfgConstants.ISOFormatter;

    /**
     * Static, yet assigned in the public constructor, so each new MongoHelper() replaces the
     * client and database used by all callers.
     */
    private static MongoDatabase hulk;

    private static MongoClient client;

    public MongoHelper() {
        // A blank or unset property falls back to the default.
        String uri = StringUtils.isNotBlank(System.getProperty("link")) ? System.getProperty("link") : "mongodb://127.0.0.1:27017";
        String db = StringUtils.isNotBlank(System.getProperty("database")) ? System.getProperty("database") : "hulk";
            MongoClientURI clientUri = new MongoClientURI(uri);
            client = new MongoClient(clientUri);
            if (client != null) {
                // only the hosts are logged, the URI may carry credentials
                log.info("Mongo Client-[{}]", clientUri.getHosts());
            }
            hulk = client.getDatabase(db);
    }

    /**
     * Returns null when nothing matches; an error is logged and thrown, so callers like save never
     * take a failure for a match.
     */
    public JSONObject findOne(String collection, String query) {
        try {
			MongoCollection<Document> mongoCollection = hulk.getCollection(collection);			
			if (mongoCollection == null) {
				return null;
			}
			// BasicDBObject.parse accepts the single quotes and $exists operators used in the
			// services' filter strings.
			Bson filter = BasicDBObject.parse(query);
			Document result = mongoCollection.find(filter).first();
			if(result == null) {
				return null;
			}
			// Relaxed mode writes plain numbers, which json-simple parses as Long or Double, and
			// dates as {"$date": ...} objects.
			JsonWriterSettings writerSettings = new JsonWriterSettings(JsonMode.RELAXED, false);
			return (JSONObject) parser.parse(result.toJson(writerSettings));
		} catch (Exception ex) {
			log.error(ex.toString());
			throw new RuntimeException(ex);
		}
    }
    
    /**
     * Errors are logged and thrown, so they are never taken for no matches.
     */
    public JSONArray find(String collection, String query) {
    	try {
			MongoCollection<Document> mongoCollection = hulk.getCollection(collection);
			if (mongoCollection == null) {
				return null;
			}
			Bson filter = BasicDBObject.parse(query);
			MongoCursor<Document> iterator = mongoCollection.find(filter).iterator();			
			JSONArray result = new JSONArray();
			JsonWriterSettings writerSettings = new JsonWriterSettings(JsonMode.RELAXED, false);
			while (iterator.hasNext()) {
				Document obj = iterator.next();
				// No match yields an empty array, not null.
				result.add(parser.parse(obj.toJson(writerSettings)));
			}
			return result;
		} catch (Exception ex) {
			log.error(ex.toString());
			throw new RuntimeException(ex);
		}
    }
    
    /**
     * Overwrites audit fields and forces active to true; exceptions are logged and thrown.
     */
    public void save(String collection, JSONObject obj, String query) {
    	try {
			MongoCollection<Document> mongoCollection = hulk.getCollection(collection);
			if (mongoCollection == null) {
				hulk.createCollection(collection);
			}
			Document source = new Document();
			Bson filter = BasicDBObject.parse(query);
			// Keys go through String.valueOf and values are copied unchanged, so a java.util.Date
			// stays a BSON date.
			for (Object key : obj.keySet()) {
				source.put(String.valueOf(key), obj.get(key));
			}
			// Only last_modified_* is stamped here. created_date survives a replace only if obj
			// carries it.
			source.put("last_modified_date", Date.from(ZonedDateTime.now().toInstant()));
			source.put("last_modified_by", 1);
			source.put("active", true);
			log.debug("Update " + collection + " [{}]", obj);
			// replaceOne without options never inserts. If nothing matches the filter, nothing is
			// written.
			mongoCollection.replaceOne(filter, source);
		} catch (Exception ex) {
			log.error(ex.toString());
			throw new RuntimeException(ex);
		}    	
    }
    
    public void insert(String collection, JSONObject obj) {
    	try {
			MongoCollection<Document> mongoCollection = hulk.getCollection(collection);
			if (mongoCollection == null) {
				hulk.createCollection(collection);
			}
			Document source = new Document();
			for (Object key : obj.keySet()) {
				source.put(String.valueOf(key), obj.get(key));
			}
			// created_by is always set to the integer 1, overriding any value in obj. The two
			// timestamps come from separate now() calls and may differ slightly.
			source.put("created_date", Date.from(ZonedDateTime.now().toInstant()));
			source.put("created_by", 1);
			source.put("last_modified_date", Date.from(ZonedDateTime.now().toInstant()));
			source.put("last_modified_by", 1);
			source.put("active", true);
			log.debug("Create " + collection + " [{}]", obj);
			mongoCollection.insertOne(source);
		} catch (Exception ex) {
			log.error(ex.toString());
			throw new RuntimeException(ex);
		}    	
    }
}

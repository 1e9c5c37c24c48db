/*
 * Holds the favorite pages as a list in memory and persists it with Java serialization.
 * getInstance creates the helper and reads the file once, under its lock; the list is static, so
 * every caller of getFavorites gets the same List object and sees additions and removals at once.
 * Nothing is written until saveFavorites is called, which replaces the whole file.
 */
package com.dorneria.videogetter.ui;

import android.util.Log;

import com.dorneria.videogetter.common.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton for the favorites list. The list is loaded from favorites.txt in
 * STORAGE_DIRECTORY on the first getInstance call and written back by saveFavorites.
 */
public class FavoritesHelper {
	private static final String TAG = "FavoritesHelper";
	private static final String FILE_NAME = "favorites.txt";

	private static FavoritesHelper instance = null;
	
	/**
	 * Starts empty and stays empty if the file is missing, new or unreadable, because
	 * readFavorites replaces it only after a successful read.
	 */
	private static List<PageInfo> favorites = new ArrayList<PageInfo>();
	
	private FavoritesHelper() {
		
	}

	public synchronized static FavoritesHelper getInstance() {
		if (instance == null) {
			instance = new FavoritesHelper();			
			readFavorites();
		}
		
		return instance;
	}
	
	/**
	 * A missing file is created empty and nothing is read, so the first run keeps the empty list.
	 * Any failure, including a rejected class, is logged and leaves the previous list in place.
	 */
	private static void readFavorites() {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			if (!MainActivity.STORAGE_DIRECTORY.exists()) {
				 boolean ret = MainActivity.STORAGE_DIRECTORY.mkdirs();
				 if (!ret) {
					 Log.e(TAG, "Failed to create directory : " + MainActivity.STORAGE_DIRECTORY.getAbsolutePath());
				 }
			}
			
			File inputFile = new File(MainActivity.STORAGE_DIRECTORY, FILE_NAME);
			if (!inputFile.exists()) {
				inputFile.createNewFile();
			} else {
				fis = new FileInputStream(inputFile);
				// Deserialization is limited to the classes the saved list needs: classes directly
				// in java.lang, ArrayList and PageInfo. For example java.lang.String passes, while
				// java.lang.reflect.Method fails because a further dot follows the java.lang.
				// prefix; any other class or any proxy raises InvalidClassException before it is
				// loaded.
				ois = new ObjectInputStream(fis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						boolean javaLang = name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0;
						if (!javaLang && !name.equals(ArrayList.class.getName()) && !name.equals(PageInfo.class.getName())) {
							throw new InvalidClassException(name, "Unexpected class in favorites file");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						throw new InvalidClassException("Unexpected proxy class in favorites file");
					}
				};
				if (ois == null) {
					return;
				}
				
				favorites = (List<PageInfo>)ois.readObject();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			// Closing the object stream also closes the file stream beneath it, so fis is closed
			// on its own only when the object stream was never built.
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e1) {
					Log.e(TAG, e1.getLocalizedMessage(), e1);
				}
			} else if (fis != null) {
				// The stream header could not be read, so only the file is open.
				try {
					fis.close();
				} catch (Exception e1) {
					Log.e(TAG, e1.getLocalizedMessage(), e1);
				}
			}
		}
	}
	
	public List<PageInfo> getFavorites() {
		return favorites;
	}
	
	/**
	 * Compares by URL only, so a page saved under another title still counts as a favorite.
	 */
	public boolean isFavorite(String url) {
		boolean ret = false;
	
		for (PageInfo page : favorites) {
			if (StringUtils.isEquals(page.url, url)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Duplicates are judged by List.contains, that is by PageInfo.equals, not by URL as in
	 * isFavorite and removeFavorite.
	 */
	public synchronized void addFavorite(PageInfo page) {
		if (favorites.contains(page)) {
			return;
		}
		
		favorites.add(page);
	}

	/**
	 * Removes only the first entry whose URL matches, then stops; no match leaves the list
	 * unchanged.
	 */
	public synchronized void removeFavorite(String removedUrl) {
		PageInfo page;
		for (int i = 0; i < favorites.size(); i++) {
			page = favorites.get(i);
			if (StringUtils.isEquals(page.url, removedUrl)) {
				favorites.remove(i);
				break;
			}
		}
	}

	/**
	 * FileOutputStream truncates the file, so a successful save leaves it holding just the current
	 * list; errors are logged at debug level and not reported to the caller.
	 */
	public synchronized void saveFavorites() {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(new File(MainActivity.STORAGE_DIRECTORY, FILE_NAME)));
			oos.writeObject(favorites);
		} catch (FileNotFoundException e) {
			Log.d(TAG, e.getLocalizedMessage(), e);
		} catch (IOException e) {
			Log.d(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					Log.d(TAG, e.getLocalizedMessage(), e);
				}
			}
		}
	}
}

/*
 * Saves the "publish later" lists as JSON through Gson: request lists go into the preferences file
 * "shared", and offer lists into a file named offer_publish_later in the app's files directory.
 * Each save serializes the whole list and overwrites what was stored. Each retrieve parses it back
 * with a TypeToken for the element type.
 */
package com.lorbelix.a3qarat.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Datas.RequestClass;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class gson_helper {

    public static void save_publish_later_array_request(ArrayList<RequestClass> arrayList, Context context)
    {
        SharedPreferences sharedPrefs = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        if(sharedPrefs!= null)
        {
            Gson gson = new Gson();
            String json = gson.toJson(arrayList);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // The remove is applied before the put, and commit then writes the new JSON
            // synchronously.
            editor.remove("request_publish_later").apply();
            editor.putString("request_publish_later", json);
            editor.commit();
        }
    }
    public static ArrayList<RequestClass> retreive_publish_later_array_request(Context context)
    {
        Gson gson = new Gson();
        SharedPreferences sharedPrefs = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        // With nothing saved, the default empty string parses to null, so callers get null rather
        // than an empty list.
        String json = sharedPrefs.getString("request_publish_later","");
        Type type = new TypeToken<ArrayList<RequestClass>>() {}.getType();

        return gson.fromJson(json, type);
    }


    public static void save_publish_later_array_offer(ArrayList<OfferClass> arrayList, Context context)
    {
        SharedPreferences sharedPrefs = context.getSharedPreferences("shared", Context.MODE_PRIVATE);


        Gson gson = new Gson();
        String json = gson.toJson(arrayList);

        String filename = "offer_publish_later";
        File file = new File(context.getFilesDir() + "/" + filename);
        try {
            // FileOutputStream replaces the file's contents; I/O errors are printed and otherwise
            // ignored.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write((json).getBytes());
            fos.flush();
            fos.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    public static ArrayList<OfferClass> retreive_publish_later_array_offer(Context context)
    {
        Gson gson = new Gson();
        String jsonList ="";

        String filename = "offer_publish_later";
        try {
            File file = new File(context.getFilesDir() + "/" + filename);

            InputStream is = new FileInputStream(file);

            StringBuilder sb = new StringBuilder();
            String line;

            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            // Lines are joined without separators; Gson's default output is one line, so the JSON
            // comes back whole.
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
            is.close();
            jsonList = sb.toString();

        }catch (IOException e)
        {

        }



        // A missing or unreadable file leaves jsonList empty, which returns an empty list instead
        // of null.
        if (jsonList.equals(""))
        {

            return new ArrayList<>();
        }

        Type type = new TypeToken<ArrayList<OfferClass>>() {}.getType();
        return gson.fromJson(jsonList, type);
    }

}

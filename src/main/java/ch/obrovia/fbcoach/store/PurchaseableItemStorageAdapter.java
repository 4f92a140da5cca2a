package ch.obrovia.fbcoach.store;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of purchasable items in a private file of the app.
 */
public class PurchaseableItemStorageAdapter {

    private static final String TAG = "PurchaseableItemStorage";

    private Context context;

    public PurchaseableItemStorageAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list stored under the file name, or null when none was stored or it can't be read.
     */
    @SuppressWarnings("unchecked")
    public List<PurchasableItemModel> loadPurchaseableItemsFromPath(String path) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(path))) {
            return (List<PurchasableItemModel>) in.readObject();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Cannot read " + path, e);
            return null;
        }
    }

    public void writePurchaseableItemsToPath(List<PurchasableItemModel> items, String path) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(path, Context.MODE_PRIVATE))) {
            out.writeObject(new ArrayList<>(items));
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + path, e);
        }
    }
}

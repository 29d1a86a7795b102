/*
 * Keeps the Application in a static field so that other classes can reach its data source from
 * anywhere.
 */
package happy.hacking;

import android.app.Application;

/** The app's start: makes the data source and loads the current user's data. */
public class App extends Application {
    public static App instance;
    public DataSource dataSource;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dataSource = new DataRepository(this);
        // Runs only after both fields are set, so code inside initialize can already reach
        // App.instance.dataSource.
        dataSource.initialize(this);
    }
}

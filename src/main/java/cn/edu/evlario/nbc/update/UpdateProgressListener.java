package cn.edu.evlario.nbc.update;

/**
 * Callbacks for a download: start, progress rate, success and failure.
 */
public interface UpdateProgressListener {
  void start();

  void update(int rate);

  void success();

  void error();
}

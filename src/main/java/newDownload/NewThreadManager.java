package newDownload;

import download.ThreadManager;

/**
 * 新下载接口的任务与旧的共用 ThreadManager 的线程池
 * */
public class NewThreadManager extends ThreadManager {
}

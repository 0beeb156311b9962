package app.listener;

import com.zalvolio.sitech.model.carcontrol.CarCommandV1;

/**
 * Progress of a remote car command, as polled by CarCommandHandler.
 */
public interface CarCommandCallback {

    void onStart(CarCommandV1 cmd);

    void onSuccess(CarCommandV1 cmd);

    void onProgress(CarCommandV1 cmd);

    void onFailure(CarCommandV1 cmd);

    void onTimeout(CarCommandV1 cmd);

    void onError(Exception e);
}

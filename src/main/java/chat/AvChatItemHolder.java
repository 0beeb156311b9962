/*
 * Binds one audio/video chat participant tile. bindViews first caches the tile's views from the
 * holder. bindData then fills in the nickname, a cropped avatar, a state-dependent mix of loading
 * animation, video surface and status text, and the volume bar. The base class runs both steps in
 * that order on every bind. The cached view fields are shared with getRenderer and setVolume,
 * which callers can use between binds.
 */
package chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nimlib.sdk.avchat.video.AVChatTextureViewRenderer;
import com.netease.nimlib.sdk.nos.model.NosThumbParam;
import com.netease.nimlib.sdk.nos.util.NosThumbImageUtil;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nrtc.video.render.IVideoRender;
import com.zalvolio.im.ImLogRegistry;
import com.zalvolio.im.R;
import com.zalvolio.im.common.recyclerview.adapter.RecyclerAdapter;
import widget.holder.BaseViewHolder;
import model.AvChatItemData;

public class AvChatItemHolder extends ChatItemBase {
    private ImageView avatarView;
    private ImageView loadingView;
    private AVChatTextureViewRenderer surfaceRenderer;
    private TextView nickNameView;
    private TextView stateText;
    private ProgressBar volumeBar;

    public AvChatItemHolder(RecyclerAdapter adapter) {
        super(adapter);
    }


    /**
     * Null or empty URLs come back unchanged. With a positive size, the NOS helper builds a square
     * crop thumbnail URL, so 120 gives a 120x120 crop; zero or a negative size returns the full
     * URL.
     */
    private static String buildThumbUrl(final String url, final int thumbSize) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        if (thumbSize > 0) {
            return NosThumbImageUtil.makeImageThumbUrl(url, NosThumbParam.ThumbType.Crop, thumbSize, thumbSize);
        } else {
            return url;
        }
    }

    @Override
    protected void bindViews(final BaseViewHolder holder) {
        avatarView = holder.findView(R.id.avatar_image);
        loadingView = holder.findView(R.id.loading_image);
        surfaceRenderer = holder.findView(R.id.surface);
        nickNameView = holder.findView(R.id.nick_name_text);
        stateText = holder.findView(R.id.avchat_state_text);
        volumeBar = holder.findView(R.id.avchat_volume);
    }

    @Override
    protected void bindData(final AvChatItemData data) {
        nickNameView.setText(ImLogRegistry.getNameResolver().resolveName(data.sessionId, data.account));
        UserInfo userInfo = ImLogRegistry.getUserService().getUserInfo(data.account);
        final int res = R.drawable.member_default;
        // Without user info the URL stays null, and because placeholder and error both use the
        // default member drawable, that drawable is shown instead.
        final String imageUrl = userInfo != null ? userInfo.getAvatar() : null;
        final int size = avatarMaxSize;
        final String url = buildThumbUrl(imageUrl, size);
        Glide.with(ImLogRegistry.getAppContext()).asBitmap()
                .load(url)
                .apply(new RequestOptions().centerCrop().placeholder(res).error(res).override(size, size))
                .into(avatarView);


        // State 0 plays the loading GIF. State 1 shows the surface only when video is enabled,
        // otherwise keeping its space while invisible. States 2 and 3 hide both media views and
        // show text, with 3 choosing the hang-up string and 2 the no-pickup one. Any other value
        // leaves the three views' visibility as it was.
        if (data.avChatState == 0) {
            final RequestOptions options = new RequestOptions().placeholder(res);
            Glide.with(ImLogRegistry.getAppContext()).asGif().load(R.drawable.t_avchat_loading).apply(options).into(loadingView);
            loadingView.setVisibility(View.VISIBLE);
            surfaceRenderer.setVisibility(View.INVISIBLE);
            stateText.setVisibility(View.GONE);
        } else if (data.avChatState == 1) {
            loadingView.setVisibility(View.GONE);
            surfaceRenderer.setVisibility(data.videoEnabled ? View.VISIBLE : View.INVISIBLE);
            stateText.setVisibility(View.GONE);
        } else if (data.avChatState == 2 || data.avChatState == 3) {
            loadingView.setVisibility(View.GONE);
            surfaceRenderer.setVisibility(View.GONE);
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(data.avChatState == 3 ? R.string.avchat_has_hangup : R.string.avchat_no_pick_up);
        }

        setVolume(data.volume);
    }

    /**
     * Read once when the class loads, so the registry's app context must already be available the
     * first time this class is used.
     */
    private static final int avatarMaxSize = (int) ImLogRegistry.getAppContext().getResources().getDimension(R.dimen.avatar_max_size);


    /**
     * Null until bindViews has run for this binder.
     */
    public IVideoRender getRenderer() {
        return surfaceRenderer;
    }


    /**
     * Assumes bindViews has already cached the volume bar.
     */
    public void setVolume(int volume) {
        volumeBar.setProgress(volume);
    }

}

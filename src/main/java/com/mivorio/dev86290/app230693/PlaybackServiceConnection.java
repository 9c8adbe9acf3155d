/*
 * Wires the episode screen to the audio playback service when it binds, then reconciles playlists.
 * If the service has no or an empty playlist, it gets the episode's playlist and starts playing. A
 * matching service playlist replaces the episode's copy, and a different one is left alone while
 * Preparing, Playing or Paused, but replaced otherwise. If the episode has no playlist, it takes
 * the service's playlist when that one belongs to this screen. Disconnect clears the reference and
 * flag.
 */
package com.mivorio.dev86290.app230693;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection
{
  final Podcast3412_Episode episode;

  PlaybackServiceConnection(Podcast3412_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder service)
  {
    ServiceBinder binder = (ServiceBinder) service;
    this.episode.audioService = ((AudioService) binder.getService());
    if (this.episode.audioService != null)
    {
      // audioBound is set only when the binder yielded a service; otherwise the flag is left
      // unchanged.
      this.episode.audioBound = true;
      this.episode.updateControls(this.episode.audioService.isPlaying());
      if (this.episode.playlist != null)
      {
        Playlist serviceList = this.episode.audioService.getPlaylist();
        if ((serviceList == null) || (serviceList.getSize() == 0))
        {
          this.episode.audioService.setPlaylist(this.episode.playlist);
          this.episode.audioService.play();
        }
        else if (this.episode.playlist.isSamePlaylist(serviceList))
        {
          // The episode now holds the service's own instance, so both share one object for current
          // index and state.
          this.episode.playlist = serviceList;
        }
        else if ((serviceList.getPlaybackState() == PlaybackState.Preparing) || (serviceList.getPlaybackState() == PlaybackState.Playing) || (serviceList.getPlaybackState() == PlaybackState.Paused))
        {
        }
        else
        {
          // Reached only when the service's different playlist is idle. An active one in
          // Preparing, Playing or Paused is left untouched by the empty branch above.
          this.episode.audioService.setPlaylist(this.episode.playlist);
          this.episode.audioService.play();
        }
        this.episode.invalidateOptionsMenu();
        // Blinking starts only when the service is paused on this episode's track and the
        // playlist's current item is the service's current item.
        if ((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex) && (this.episode.audioService.playbackState == PlaybackState.Paused))
        {
          AudioItem playerItem = this.episode.playlist.getCurrentItem();
          if ((playerItem != null) && (playerItem.isSameItem(this.episode.audioService.getCurrentItem())))
          {
            this.episode.startBlinking();
          }
        }
      }
      else
      {
        Playlist serviceList = this.episode.audioService.getPlaylist();
        // Only a non-empty service playlist, with service state 2, is adopted.
        if ((serviceList != null) && (serviceList.getSize() > 0) && (this.episode.audioService.getServiceState() == 2))
        {
          String componentName = this.episode.getClass().getName();
          // Matches when this class name equals the playlist's activity name, or contains its
          // service name.
          if ((componentName.equals(serviceList.getActivityName())) || (componentName.contains(serviceList.getServiceName())))
          {
            this.episode.playlist = serviceList;
            this.episode.showTrack(this.episode.playlist.getCurrentIndex());
          }
        }
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName className)
  {
    // Cleared so the other callbacks see audioService as null and skip service calls.
    this.episode.audioBound = false;
    this.episode.audioService = null;
  }
}

/*
 * Extends the route map so that one request id can own several routes and be checked for
 * outstanding ones. addRoute records each new route's remoteId in a list keyed by the id passed
 * in, and removeRoute drops the id from the list keyed by the removed route's localId. hasPending
 * reports a non-empty list, removePending discards a whole list with its routes, and
 * onRouteComplete marks every route in a list. Each method here touches the map only while holding
 * the inherited lock, and the calls between them rely on that lock being reentrant.
 */
package app.dns.resolver;

import com.velledex.net.packets.IPPacket;

import app.dns.route.DnsRouteMap;
import app.settings.Asserts;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Route map that also keeps, per local request id, the remote ids of the routes created for it,
 * e.g. for DNS64 queries.
 */
public class Dns64RouteMap extends DnsRouteMap
{
    /**
     * The key is the id given to addRoute, and the values are the remoteIds of the routes the
     * parent created for it, in creation order. A list can stay in the map, empty, after all its
     * routes are removed.
     */
    public Map<Integer, List<Integer>> pendingRemoteIds = new HashMap<>();

    @Override
    public Route addRoute(int remoteId, InetSocketAddress remoteSourceAddress, InetSocketAddress localSourceAddress,
            DnsManager.HeartbeatTask timerTask, IPPacket packet)
    {
        // Routes in this map never carry a heartbeat task; the parent always receives null for it.
        Asserts.assertCondition(timerTask == null);

        synchronized(lock)
        {
            Route route;
            // Example: two addRoute calls with remoteId 7 leave key 7 mapped to a two-element list
            // holding the new routes' remoteIds.
            route = super.addRoute(remoteId, remoteSourceAddress, localSourceAddress, null, packet);
            List<Integer> ids = pendingRemoteIds.get(remoteId);

            if(ids == null)
            {
                ids = new ArrayList<Integer>();
            }

            ids.add(route.remoteId);
            pendingRemoteIds.put(remoteId, ids);
            LOG.debug("DNS64RouteMap: {}", pendingRemoteIds);
            return route;
        }
    }

    
    @Override
    public Route removeRoute(int remoteRequestId)
    {
        synchronized(lock)
        {
            Route route = super.removeRoute(remoteRequestId);

            if(route != null)
            {
                List<Integer> idsWaitingForCompletion = pendingRemoteIds.get(route.localId);
                LOG.debug("DNS64RouteMap: localid={}/remoteIds={}", route.localId, idsWaitingForCompletion);

                if(idsWaitingForCompletion != null)
                {
                    // indexOf turns the id into a position first, because List.remove(int) removes
                    // by index. Passing the int id directly would remove an element by position
                    // instead.
                    int index = idsWaitingForCompletion.indexOf(remoteRequestId);
                    idsWaitingForCompletion.remove(index);
                }
            }

            return route;
        }
    }


    public Route createRoute(int remoteRequestId)
    {
        return addRoute(remoteRequestId, null, null, null, null);
    }


    public boolean hasPending(int remoteRequestId)
    {
        synchronized(lock)
        {
            List<Integer> ids = pendingRemoteIds.get(remoteRequestId);

            // An empty list counts as nothing pending, so a key whose routes were all removed
            // reports false.
            if(ids != null && !ids.isEmpty())
            {
                LOG.info("DNS64RouteMap: still pending localid={}/remoteIds={}", remoteRequestId, ids);
                return true;
            }
            else
            {
                return false;
            }
        }
    }


    public List<Integer> removePending(int remoteRequestId)
    {
        synchronized(lock)
        {
            // The list leaves the map before its routes are removed, and removeRoute re-enters the
            // same lock. The return value is null when the id was never registered.
            List<Integer> ids = pendingRemoteIds.remove(remoteRequestId);

            if(ids != null)
            {
                for(int rid : ids)
                {
                    removeRoute(rid);
                }
            }

            return ids;
        }
    }


    public void onRouteComplete(Route route, boolean destinationFailed)
    {
        synchronized(lock)
        {
            List<Integer> ids = pendingRemoteIds.get(route.localId);

            if(ids != null)
            {
                for(int rid : ids)
                {
                    Route r = getRoute(rid);
                    LOG.debug("lid={} rid={} isDefault={} set complete", new Object[] {r.localId, r.remoteId, destinationFailed});
                    
                    // destinationFailed picks the mark applied to every route of the request:
                    // markPathRecv when true, markServerRecvDelay otherwise.
                    if(destinationFailed)
                    {
                        r.markPathRecv();
                    }
                    else
                    {
                        r.markServerRecvDelay();
                    }
                }
            }
        }
    }
}

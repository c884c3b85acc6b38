/*
 * Holds a thread-safe collection of assets, and every access locks on the backing list. Add skips
 * any asset the list already holds by equals, so duplicates never enter. Lookups match on asset
 * type together with either a case-insensitive alias or a file data source's location.
 */
package oracle.oats.client.script;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class AssetList {

	private ArrayList<IAsset> m_assets = new ArrayList<IAsset>();

	public AssetList() {
	}

	/**
	 * The check and the insert run under one lock, so two threads cannot both add the same asset.
	 */
	public void add(IAsset asset) {
		synchronized (m_assets) {
			if (!m_assets.contains(asset)) {
				m_assets.add(asset);
			}
		}

	}

	public void remove(IAsset asset) {
		synchronized (m_assets) {
			m_assets.remove(asset);
		}
	}

	public IAsset[] getAll() {
		synchronized (m_assets) {
			int size = m_assets.size();
			IAsset[] ret = new IAsset[size];
			ret = m_assets.toArray(ret);
			return ret;
		}
	}

	public boolean contains(IAsset asset) {
		boolean res = false;
		synchronized (m_assets) {
			res = m_assets.contains(asset);
		}

		return res;
	}

	public void removeAll() {
		synchronized (m_assets) {
			m_assets.clear();
		}
	}

	/**
	 * Matches are collected under the lock, and the result array is built after the lock is
	 * released.
	 */
	public IAsset[] getAssetsByType(IAsset.Type type) {
		List<IAsset> typedAsset = new ArrayList<IAsset>();
		synchronized (m_assets) {
			ListIterator<IAsset> it = m_assets.listIterator();
			while (it.hasNext()) {
				IAsset cur = it.next();
				if (cur.getType() == type) {
					typedAsset.add(cur);
				}
			}
		}

		IAsset[] ret = new IAsset[typedAsset.size()];
		ret = typedAsset.toArray(ret);

		return ret;
	}

	public IAsset getAsset(IAsset.Type type, String alias) {
		synchronized (m_assets) {
			ListIterator<IAsset> it = m_assets.listIterator();
			while (it.hasNext()) {
				IAsset cur = it.next();
				if ((cur.getType() == type) && cur.getAlias().equalsIgnoreCase(alias)) {
					return cur;
				}
			}
		}

		return null;
	}

	/**
	 * Only assets with a FILE data source are compared, and the cast to IFileDataSrc is reached
	 * only after that check passes.
	 */
	public IAsset getAssetByLocation(IAsset.Type type, ILocation location) {
		synchronized (m_assets) {
			ListIterator<IAsset> it = m_assets.listIterator();
			while (it.hasNext()) {
				IAsset cur = it.next();
				if ((cur.getType() == type) && (cur.getDataSrc().getType() == IAsset.DataSrcType.FILE)
						&& ((IFileDataSrc) cur.getDataSrc()).getLocation().equals(location))
					return cur;
			}
		}

		return null;
	}

	/**
	 * Removes just the first asset matching type and alias, then stops.
	 */
	public void remove(IAsset.Type type, String alias) {
		synchronized (m_assets) {
			ListIterator<IAsset> it = m_assets.listIterator();
			while (it.hasNext()) {
				IAsset cur = it.next();
				if ((cur.getType() == type) && cur.getAlias().equalsIgnoreCase(alias)) {
					it.remove();
					break;
				}
			}
		}
	}
}
